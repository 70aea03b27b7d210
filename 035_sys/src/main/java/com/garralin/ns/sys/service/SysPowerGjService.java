/*
 * Service for SysPowerGj built on IService; queryPage takes a PageParam plus a relation id and
 * three text filters, and returns pages of SysPowerGjDTO.
 */
package com.garralin.ns.sys.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.domain.SysPowerGj;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.SysPowerGjDTO;

public interface SysPowerGjService extends IService<SysPowerGj> {
    IPage<SysPowerGjDTO> queryPage(PageParam page, String relationId, String name, String lb, String aqjb);
}
