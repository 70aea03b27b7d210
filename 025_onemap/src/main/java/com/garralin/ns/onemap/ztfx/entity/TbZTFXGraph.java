/*
 * Maps a row of tb_onemap4_ztfx_graph, the chart settings of a catalog item: chart type as text,
 * the field to group by, the field to aggregate and a colour scheme name.
 */
package com.garralin.ns.onemap.ztfx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 专题分析图表
 */
@Data
@TableName("tb_onemap4_ztfx_graph")
public class TbZTFXGraph implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_catalog_id")
    private String catalogId;

    @TableField("f_type")
    private String type;

    @TableField("f_group_field")
    private String groupField;

    @TableField("f_stat_field")
    private String statField;

    @TableField("f_color_scheme")
    private String colorScheme;
}
