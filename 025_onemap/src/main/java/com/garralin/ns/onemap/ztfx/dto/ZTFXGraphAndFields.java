/*
 * Display settings of one analysis catalog item, its chart configuration and field list, keyed by
 * catalogId.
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
 * 专题分析项的显示配置（图表与字段）
 */
@Data
public class ZTFXGraphAndFields implements Serializable {

    private String catalogId;
    private TbZTFXGraph graph;
    private List<TbZTFXField> fields;
}
