/*
 * Declares the ShareDataservice service, which consists solely of the generic MyBatis-Plus CRUD
 * operations.
 */
package com.garralin.ns.share4.service.servicecenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.servicecenter.ShareDataservice;

public interface ShareDataserviceService extends IService<ShareDataservice> {
}
