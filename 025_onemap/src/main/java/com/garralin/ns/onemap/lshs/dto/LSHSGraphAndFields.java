/*
 * Bundles a history-backtrack table id with its TbLSHSGraph and TbLSHSTableField list; a plain
 * carrier with no table mapping.
 */
package com.garralin.ns.onemap.lshs.dto;

import com.garralin.ns.onemap.lshs.entity.TbLSHSGraph;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTableField;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 历史回溯方案-表格显示配置（图表与字段）
 */
@Data
public class LSHSGraphAndFields implements Serializable {

    private Long tableId;
    private TbLSHSGraph graph;
    private List<TbLSHSTableField> fields;
}
