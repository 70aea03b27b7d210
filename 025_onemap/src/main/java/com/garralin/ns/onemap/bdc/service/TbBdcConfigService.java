/*
 * Declares the lookups over configured datasets, each driven by a BdcQueryDTO and returning rows
 * as field-name maps: flat, with related rows nested under a children key, or grouped by key.
 * Generic IService persistence for TbBdcConfig is inherited.
 */
package com.garralin.ns.onemap.bdc.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.bdc.dto.BdcQueryDTO;
import com.garralin.ns.onemap.bdc.entity.TbBdcConfig;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 不动产数据配置表 服务类
 * </p>
 *
 */
public interface TbBdcConfigService extends IService<TbBdcConfig> {

    List<Map<String, Object>> queryZD(BdcQueryDTO dto);

    List<Map<String, Object>> queryZ(BdcQueryDTO dto);

    Map<String, Map<String, List<Map<String, Object>>>> queryBdcdy(BdcQueryDTO dto);

    Map<String, Object> queryH(BdcQueryDTO dto);

    List<Map<String, Object>> queryDj(BdcQueryDTO dto);

    List<Map<String, Object>> queryZddj(BdcQueryDTO dto);

    List<Map<String, Object>> queryCenterPoint(BdcQueryDTO dto);
}
