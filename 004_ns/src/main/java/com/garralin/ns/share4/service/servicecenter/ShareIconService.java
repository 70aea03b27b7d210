/*
 * Declares the ShareIcon service, which has only generic MyBatis-Plus CRUD operations.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareIcon;

public interface ShareIconService extends IService<ShareIcon> {

}
