/*
 * Request for several thematic analysis items at once, sharing one analysis id and block list,
 * each AnalysisItem naming a catalog id and the years to analyse.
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
 * 专题分析请求：多个分析项，每项多个版本
 */
@Data
public class ZTFXRequestData implements Serializable {

    private String analysisId;
    private List<Object> blocks;
    private List<AnalysisItem> analysisItems;

    /**
     * One catalog item with a list of years, the multi-year form of the catalogId and year pair in
     * SingleZTFXRequestData.
     */
    @Data
    public static class AnalysisItem implements Serializable {
        private String catalogId;
        private List<String> years;
        private TbZTFXCatalog tbZTFXCatalog;
    }
}
