package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.github.yulichang.base.MPJBaseService;

public interface ZyfxObjectProxyService extends MPJBaseService<ZyfxObject> {

    /**
     * objectType, pageNum and pageSize are primitives, so null cannot be passed for them.
     */
    IPage<ZyfxObject> queryPageByFilter(String filterParam, String sortParam, String objectId, int objectType, int pageNum, int pageSize) throws Exception;

}
