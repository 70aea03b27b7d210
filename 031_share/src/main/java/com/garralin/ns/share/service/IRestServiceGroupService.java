/*
 * IService CRUD for service groups, plus a name check per type, insert, separate deletes of the
 * icon and content images by id, and listing by type and name.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestServiceGroup;

import java.util.List;

/**
 * 服务分组 服务类
 */
public interface IRestServiceGroupService extends IService<RestServiceGroup> {

    Boolean checkNameExsits(int type, String name);

    Boolean insertOne(RestServiceGroup entity);

    void deleteIconImageById(String id);

    void deleteContentImageById(String id);

    List<RestServiceGroup> listByType(int type, String name);
}
