/*
 * IService CRUD for hot tags, plus a name check per type, addWeight over a list of ids, listing by
 * type, a paged search and insert.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.compoment.RestServiceHotTagQueryParams;
import com.garralin.ns.share.entity.RestServiceHotTag;

import java.util.List;

/**
 * 热门标签 服务类
 */
public interface IRestServiceHotTagService extends IService<RestServiceHotTag> {

    Boolean checkNameExsits(int type,String name);

    void addWeight(List<String> ids);

    List<RestServiceHotTag> listByType(Integer type);

    IPage<RestServiceHotTag> searchPage(RestServiceHotTagQueryParams queryParams);

    Boolean insertOne(RestServiceHotTag entity);
}
