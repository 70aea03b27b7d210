/*
 * Result of one analysis catalog item across years: catalog id, name, chart and fields once, then
 * one YearResult per year with that year's render settings and results.
 */
package com.garralin.ns.onemap.ztfx.dto;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXCatalog;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXField;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXGraph;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 专题分析项结果：每个版本一条
 */
@Data
public class ZTFXResultDetail implements Serializable {

    private String catalogId;
    private String catalogName;
    private TbZTFXGraph graph;
    private List<TbZTFXField> fields;
    /**
     * Starts as an empty list so results can be added without a null check; a setter call can
     * still replace it, including with null.
     */
    private List<YearResult> results = new ArrayList<>();

    @Data
    public static class YearResult implements Serializable {
        private String year;
        private DatasetRenderDTO render;
        private Object results;
    }
}
