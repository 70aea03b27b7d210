/*
 * Maps one row of tb_biz_specialstattable, which holds a layer and its alias within a workspace, a
 * list of years and an order number. The years list lives in the single column f_years, and
 * StringListTypeHandler converts it between the list and the column value in both directions. The
 * @TableId on id names no generation type.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.onemap.typehandler.StringListTypeHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 专项统计对象 tb_biz_specialstattable
 */
@TableName("tb_biz_specialstattable")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class SpecialStatTable implements Serializable {
    /**
     * Not a column, only the Serializable version constant, so the table mapping skips it.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -1495531090058368221L;

    /** 记录id */
    @TableId(value = "f_id")
    private String id;

    /** 工作空间id */
    @TableField(value = "f_modelid")
    private String modelId;

    /** 图层字段名 */
    @TableField(value = "f_layer")
    private String layer;

    /** 图层别名 */
    @TableField(value = "f_layeralias")
    private String layerAlias;

    /** 年份 */
    @TableField(value = "f_years", typeHandler = StringListTypeHandler.class)
    private List<String> years;

    /** 序号 */
    @TableField(value = "f_order")
    private Integer order;
}
