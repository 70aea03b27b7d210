/*
 * Maps one row of table tb_smart_fzxz_model_factor to a MyBatis-Plus entity that ties a model
 * (modelId) to one factor with its calculation symbol, value, original value, unit and resource
 * catalog node. Lombok generates the accessors, equals/hashCode, toString, builder and both
 * constructors, so the body holds only the column mappings.
 */
package com.garralin.ns.smart.fzxz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * The calculation value and original value are held as String, so numeric use needs explicit
 * parsing; only defaultSel and order are Integer, and the field order is stored in column f_order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_smart_fzxz_model_factor", autoResultMap = true)
public class FzxzModelFactor implements Serializable {
    // 编号
    @TableId(value = "f_id")
    private String id;

    // 模型编号
    @TableField(value = "f_model_id")
    private String modelId;

    // 因子编号
    @TableField(value = "f_factor_id")
    private String factorId;

    // 因子名称
    @TableField(value = "f_factor_name")
    private String factorName;

    // 因子类型
    @TableField(value = "f_factor_type")
    private String factorType;

    // 计算符号
    @TableField(value = "f_factor_cacu_symbol")
    private String factorCacuSymbol;

    // 计算值
    @TableField(value = "f_factor_cacu_value")
    private String factorCacuValue;

    // 原始值
    @TableField(value = "f_factor_original_value")
    private String factorOriginalValue;

    // 计算单位
    @TableField(value = "f_factor_cacu_unit")
    private String factorCacuUnit;

    // 关联资源目录id
    @TableField(value = "f_resource_catalog_node_id")
    private String resourceCatalogNodeId;

    // 是否默认选中
    @TableField(value = "f_default_sel")
    private Integer defaultSel;

    // 序号
    @TableField(value = "f_order")
    private Integer order;

}
