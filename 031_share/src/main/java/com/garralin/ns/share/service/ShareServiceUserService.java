/*
 * Adds to the generic MyBatis-Plus CRUD for ShareServiceUser one call that takes an apply id and a
 * user id.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.ShareServiceUser;

/**
 * 服务用户 服务类
 */
public interface ShareServiceUserService extends IService<ShareServiceUser> {

    void setReceiveData(String applyId, String userId);
}
