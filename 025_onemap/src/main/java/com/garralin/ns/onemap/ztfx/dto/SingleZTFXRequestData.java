/*
 * Request for one thematic analysis item and one year: the analysis id, an untyped block list, the
 * catalog id and the catalog entity itself.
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
 * 单项专题分析请求
 */
@Data
public class SingleZTFXRequestData implements Serializable {

    private String analysisId;
    private List<Object> blocks;
    private String catalogId;
    private String year;
    private TbZTFXCatalog tbZTFXCatalog;
}
