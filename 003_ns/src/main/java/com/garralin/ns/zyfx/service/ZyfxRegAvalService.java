/*
 * Declares the service for ZyfxRegAval records. It adds two per-user page queries that return
 * ZyfxObject pages, one to add a record for an object id, and aval, which takes an object id, an
 * int code and a text. Each added method declares a checked Exception.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxRegAval;

public interface ZyfxRegAvalService extends IService<ZyfxRegAval> {

    /**
     * Here groupType is a primitive int, so it can never be null.
     */
    IPage<ZyfxObject> queryPageByRegUserFilter(String userId, int groupType, String filterParam, String sortParam, int pageNum, int pageSize) throws Exception;

    IPage<ZyfxObject> queryPageByAvalUserFilter(String userId, int groupType, String filterParam, String sortParam, int pageNum, int pageSize) throws Exception;

    void addOneRegValRecord(String objectId) throws Exception;

    void aval(String objectId, int zt, String nr) throws Exception;
}
