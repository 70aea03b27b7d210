package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxRegAval;

public interface ZyfxRegAvalService extends IService<ZyfxRegAval> {

    /**
     * Here lb is a primitive int, unlike the String lb in ZyfxObjectService, so it can never be
     * null.
     */
    IPage<ZyfxObject> queryPageByRegUserFilter(String userId, int lb, String keyword, String filterSubject, int pageNum, int pageSize) throws Exception;

    IPage<ZyfxObject> queryPageByAvalUserFilter(String userId, int lb, String keyword, String filterSubject, int pageNum, int pageSize) throws Exception;

    void addOneRegValRecord(String objectId) throws Exception;

    /**
     * zt is a primitive int, so a value must always be supplied with nr.
     */
    void aval(String regvalId, int zt, String nr) throws Exception;
}
