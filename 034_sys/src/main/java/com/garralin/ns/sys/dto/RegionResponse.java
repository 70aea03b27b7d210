/*
 * BaseResponse that carries a list of Region entries and a separate total count.
 */
package com.garralin.ns.sys.dto;

import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.geo.domain.Region;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A list of regions with its count.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RegionResponse extends BaseResponse {

    private int totalCount;

    /**
     * Starts as an empty list; totalCount is not derived from its size.
     */
    private List<Region> results = new ArrayList<>();
}
