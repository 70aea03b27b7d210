/*
 * Extends GLFXResult with a render index, graph and field list; equals and hashCode also call
 * GLFXResult's own versions, so the inherited state takes part in comparison.
 */
package com.garralin.ns.onemap.glfx.dto;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.onemap.glfx.entity.TbGLFXGraph;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTableField;

import java.io.Serializable;
import java.util.*;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 关联分析结果：在 GLFXResult 上加渲染索引、图表与字段
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GLFXResultDetail extends GLFXResult implements Serializable {

    private DatasetRenderDTO render;
    private TbGLFXGraph graph;
    private List<TbGLFXTableField> fields;
}
