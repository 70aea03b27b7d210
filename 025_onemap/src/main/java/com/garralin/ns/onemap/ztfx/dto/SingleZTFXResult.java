/*
 * Result of one thematic analysis item for one year: catalog id and name, a task id, untyped
 * results, and the chart, fields and render settings used to display them.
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
 * 单项专题分析结果
 */
@Data
public class SingleZTFXResult implements Serializable {

    private String catalogId;
    private String catalogName;
    private String year;
    private String uniqueTaskId;
    private Object results;
    private TbZTFXGraph graph;
    private List<TbZTFXField> fields;
    private DatasetRenderDTO render;
}
