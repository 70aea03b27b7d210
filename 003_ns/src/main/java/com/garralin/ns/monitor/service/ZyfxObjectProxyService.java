package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.github.yulichang.base.MPJBaseService;

public interface ZyfxObjectProxyService extends MPJBaseService<ZyfxObject> {

    /**
     * authorizeStatus, pageNum and pageSize are primitives, so null cannot be passed for them.
     */
    IPage<ZyfxObject> queryPageByFilter(String filerType, String filerStatus, String serviceName, int authorizeStatus, int pageNum, int pageSize) throws Exception;

}
