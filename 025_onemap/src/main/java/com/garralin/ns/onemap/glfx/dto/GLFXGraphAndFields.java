/*
 * Bundles a relation-analysis table id with its TbGLFXGraph and TbGLFXTableField list; a plain
 * carrier with no table mapping.
 */
package com.garralin.ns.onemap.glfx.dto;

import com.garralin.ns.onemap.glfx.entity.TbGLFXGraph;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTableField;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 关联分析方案-表格显示配置（图表与字段）
 */
@Data
public class GLFXGraphAndFields implements Serializable {

    private Long tableId;
    private TbGLFXGraph graph;
    private List<TbGLFXTableField> fields;
}
