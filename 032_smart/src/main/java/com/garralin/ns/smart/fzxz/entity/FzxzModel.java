/*
 * Maps rows of table tb_smart_fzxz_model to a MyBatis-Plus entity, with Lombok generating
 * accessors, equals, hashCode, toString, constructors and a builder. Three list fields are not
 * columns and let models carry nested models, factors and limit layers.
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
import java.util.List;

/**
 * Builder needs the all-args constructor, and declaring the no-args one as well keeps a plain
 * constructor available alongside it.
 */
@Data
@TableName(value = "tb_smart_fzxz_model", autoResultMap = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FzxzModel implements Serializable {
    @TableId("f_id")
    private String id;

    @TableField("f_pid")
    private String pid;

    @TableField("f_type")
    private Integer type;

    @TableField("f_service_id")
    private String serviceId; // 服务id

    @TableField("f_name")
    private String name;

    @TableField("f_main_feature")
    private String mainFeature;

    @TableField("f_site_require")
    private String siteRequire; // 选址要求

    @TableField("f_ydlx")
    private String ydlx; // 用地类型

    /**
     * Boxed Double, so an absent bound reads as null, not 0.
     */
    @TableField("f_ydmj_min")
    private Double ydmjMin; // 用地面积范围

    @TableField("f_ydmj_max")
    private Double ydmjMax; // 用地面积范围

    @TableField("f_ydmj_unit")
    private String ydmjUnit; // 用地面积单位

    @TableField("f_site_layer_name")
    private String siteLayerName; // 图层名称

    @TableField("f_site_layer_alias")
    private String siteLayerAlias; // 图层别名

    @TableField("f_site_layer_year")
    private String siteLayerYear; // 数据年份

    @TableField("f_resource_catalog_node_id")
    private String resourceCatalogNodeId; // 目录条目id

    /**
     * Java name order is only a property; queries use column f_order.
     */
    @TableField("f_order")
    private Integer order;

    /**
     * Not a column, so it stays null until assigned, since it has no initializer.
     */
    @TableField(exist = false)
    private List<FzxzModel> children;

    @TableField(exist = false)
    private List<FzxzModelFactor> factors;

    @TableField(exist = false)
    private List<FzxzModelLimitLayer> limitLayers;

}
