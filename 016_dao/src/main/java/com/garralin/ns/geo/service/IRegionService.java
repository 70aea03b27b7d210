/*
 * Lookup contract for regions: the children of a parent code, or a single region by its own code.
 */
package com.garralin.ns.geo.service;

import com.garralin.ns.geo.domain.Region;

import java.util.List;

/**
 * 行政区划查询，由 sys 的 RegionService 实现。
 */
public interface IRegionService {

    List<Region> queryRegionByPCode(String pCode);

    Region queryRegionByCode(String code);
}
