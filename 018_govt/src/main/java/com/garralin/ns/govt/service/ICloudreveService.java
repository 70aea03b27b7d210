/*
 * Service for CloudreveRelation records, adding a user-id lookup and a login to the CRUD inherited
 * from MyBatis-Plus IService.
 */
package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.CloudreveRelation;

import java.net.HttpCookie;

/**
 * <p>
 * 用户信息关联表 服务类
 * </p>
 *
 */
public interface ICloudreveService extends IService<CloudreveRelation> {
    CloudreveRelation queryByUserId(String userid, String token) throws Exception;

    /**
     * Returns an HttpCookie and, unlike queryByUserId, declares no checked exception.
     */
    HttpCookie login(String userid, String userName);
}
