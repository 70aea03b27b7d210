/*
 * IService CRUD for RestServiceCheck, plus paged search, single lookup, insert and a check call,
 * all exchanging the richer RestServiceCheckInfo type. Only check declares throws Exception.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheckInfo;

/**
 * 服务审核 服务类
 */
public interface IRestServiceCheckService extends IService<RestServiceCheck> {

    IPage<RestServiceCheckInfo> searchPage(RestServiceCheckQueryParams params);

    Boolean check(RestServiceCheckInfo checkInfo) throws Exception;

    RestServiceCheckInfo getOneById(String id);

    Boolean insertOne(RestServiceCheckInfo checkInfo);
}
