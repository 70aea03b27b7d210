/*
 * Maps one siting factor row of tb_kjgh_siting_factor through MyBatis-Plus, with Lombok @Data
 * supplying accessors. It can also hold a GdbFeatureClass alongside featureclassId.
 */
package com.garralin.ns.kjgh.entity.sitinganalysis;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.kjgh.entity.db.GdbFeatureClass;

import lombok.Data;

@Data
@TableName(value = "tb_kjgh_siting_factor")
public class FactorItem {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_factorname")
    private String factorName;

    @TableField("f_featureclassid")
    private String featureclassId;

    @TableField("f_prefilter")
    private String preFilter;

    @TableField("f_valuedomain")
    private String valueDomain;

    /**
     * The field name order is a reserved SQL word, so the explicit column f_order is the name used
     * in SQL.
     */
    @TableField("f_order")
    private Integer order;

    @TableField("f_field")
    private String field;

    @TableField("f_tag")
    private String tag;

    /**
     * Because it is transient, MyBatis-Plus maps it to no column, so code must set it after
     * loading.
     */
    private transient GdbFeatureClass gdbFeatureClass;
}
