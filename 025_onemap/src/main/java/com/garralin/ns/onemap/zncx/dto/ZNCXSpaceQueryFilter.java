/*
 * Adds spatial criteria to the query filter: a WKT geometry string, a Double distance that may be
 * null, and a primitive isWithin flag that defaults to false.
 */
package com.garralin.ns.onemap.zncx.dto;

import io.swagger.annotations.ApiModel;

/**
 * 智能空间查询条件
 */
@ApiModel(value = "智能空间查询条件")
public class ZNCXSpaceQueryFilter extends ZNCXQueryFilter {

    private String wkt;
    private Double distance;
    private boolean isWithin;

    public String getWkt() {
        return wkt;
    }

    public Double getDistance() {
        return distance;
    }

    public boolean getIsWithin() {
        return isWithin;
    }
}
