/*
 * Adds three calls to the generic MyBatis-Plus CRUD for RestServiceUserCollection: whether a user
 * collected a service, a count by user, type and catalog, and saving a collected flag.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestServiceUserCollection;

/**
 * 服务收藏 服务类
 */
public interface IRestServiceUserCollectionService extends IService<RestServiceUserCollection> {

    Boolean isCollected(String useId, String serviceId);

    Integer getCount(String userId,Integer type,String catalogId);

    Boolean saveOrUpdate(String userId, int type, String serviceId, Integer isCollected);
}
