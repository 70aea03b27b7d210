/*
 * Declares the ShareServiceApplyDetail service, which contributes only generic MyBatis-Plus CRUD
 * operations.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyDetail;

public interface ShareServiceApplyDetailService  extends IService<ShareServiceApplyDetail> {
}
