/*
 * Service for SysPowerTt built on IService; queryPage accepts a PageParam, a relation id, a filter
 * fragment and a mandate type.
 */
package com.garralin.ns.sys.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.domain.SysPowerTt;
import com.garralin.ns.sys.dto.PageParam;

public interface SysPowerTtService extends IService<SysPowerTt> {
    IPage<SysPowerTt> queryPage(PageParam page, String relationId, String filter, Integer mandateType);
}
