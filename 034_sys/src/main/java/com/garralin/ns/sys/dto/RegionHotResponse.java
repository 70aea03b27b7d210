/*
 * BaseResponse that carries a list of RegionHot entries and a separate total count.
 */
package com.garralin.ns.sys.dto;

import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.RegionHot;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A list of hot regions with its count.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RegionHotResponse extends BaseResponse {

    private int totalCount;

    /**
     * Starts as an empty list, so an unfilled response serialises with no results rather than
     * null; totalCount is set independently of its size.
     */
    private List<RegionHot> results = new ArrayList<>();
}
