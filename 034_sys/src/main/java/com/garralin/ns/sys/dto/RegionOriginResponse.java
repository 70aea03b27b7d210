/*
 * BaseResponse that carries a single RegionOrigin, returned by
 * IRegionHotService.queryRegionByGeom.
 */
package com.garralin.ns.sys.dto;

import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.RegionOrigin;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The region found at a point.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RegionOriginResponse extends BaseResponse {

    private RegionOrigin region;
}
