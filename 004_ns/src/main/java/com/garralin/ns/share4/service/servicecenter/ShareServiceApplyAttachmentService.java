/*
 * Declares the ShareServiceApplyAttachment service, which only inherits the generic MyBatis-Plus
 * CRUD operations.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyAttachment;

public interface ShareServiceApplyAttachmentService extends IService<ShareServiceApplyAttachment> {
}
