/*
 * Holds one vector-data extraction request as a MyBatis-Plus entity, one object per row of its
 * table. The range flag picks how extent is read: a WKT geometry when 0, an administrative
 * division code when 1. Lombok generates accessors, a builder and both constructors. Swagger
 * annotations describe each field for the generated API docs.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName(value = "tb_share_service_vector_extract")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestDataExtractInfo implements Serializable {

    /**
     * Flagged as not a table column, so MyBatis-Plus leaves it out of its SQL.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -4449692074831535583L;

    /**
     * Primary key column f_id; hidden from the API docs, so clients are not shown it as input.
     */
    @ApiModelProperty(hidden = true)
    @TableId("f_id")
    private String id;

    /**
     * Hidden from the API docs like id; maps to column f_applyid.
     */
    @ApiModelProperty(hidden = true)
    @TableField("f_applyid")
    private String applyId;

    /**
     * Also hidden from the docs; maps to column f_taskid.
     */
    @ApiModelProperty(hidden = true)
    @TableField("f_taskid")
    private String taskId;

    /**
     * 0：代表任意范围 ；1:代表按行政区划
     */
    @ApiModelProperty(value = "0：代表任意范围 ；1:代表按行政区划",example = "0",required = true)
    @TableField("f_range")
    private Integer range;

    /**
     * range =  0      代表wkt，
     * range =  1      则extent代表xzqdm
     */
    @ApiModelProperty(value = "传wkt或者行政区划代码",example = "0",required = true)
    @TableField("f_extent")
    private String extent;

    /**
     * 0：代表不裁剪；1：代表裁剪
     */
    @ApiModelProperty(value = "0：代表不裁剪；1：代表裁剪",example = "0",required = true)
    @TableField("f_clip")
    private Integer clip;

    /**
     * 组织方式
     */
    @ApiModelProperty(value = "组织方式",example = "0",required = true)
    @TableField("f_orgtype")
    private Integer ogrType;

    /**
     * 数据格式；gdb,mdb,shp
     */
    @ApiModelProperty(value = "数据格式：gdb,mdb,shp",example = "0",required = true)
    @TableField("f_format")
    private String format;

    /**
     * 行政区划组id
     */
    @ApiModelProperty(value = "行政区划组id",example = "0",required = true)
    @TableField("f_xzqgroup")
    private String xzqGroup;

    /**
     * 申请服务的ids
     */
    @ApiModelProperty(value = "申请服务的ids",example = "0",required = true)
    @TableField("f_serviceids")
    private String serviceIds;

    /**
     * Optional in the API docs; the ids are kept in one string column.
     */
    @ApiModelProperty(value = "申请的实体ids",example = "0",required = false)
    @TableField("f_tableids")
    private String tableIds;

    /**
     * Optional like tableIds and likewise kept in a single string column.
     */
    @ApiModelProperty(value = "申请的实体names",example = "0",required = false)
    @TableField("f_tablenames")
    private String tableNames;

    /**
     * 字段域
     */
    @ApiModelProperty(value = "申请的实体fields",example = "0",required = false)
    @TableField("f_fields")
    private String fields;

    /**
     * 过滤器
     */
    @ApiModelProperty(value = "申请的实体filters",example = "0",required = false)
    @TableField("f_filters")
    private String filters;

    /**
     * 申请的信息
     */
    @ApiModelProperty(value = "申请时的信息",example = "0",required = false)
    @TableField("f_applyinfo")
    private String applyInfo;

    /**
     * 数据类型
     */
    @ApiModelProperty(value = "数据类型",example = "0",required = false)
    @TableField("f_datatype")
    private Integer dataType;

    /**
     * 申请范围
     */
    @ApiModelProperty(value = "申请范围",example = "0",required = false)
    @TableField("f_applyRange")
    private String applyRange;

    /**
     * Exists only in memory: exist = false keeps it out of every insert, update and select.
     * Builder-made objects get false unless change is set, while the all-args constructor stores
     * whatever value it is passed, null included.
     */
    @ApiModelProperty(value = "变更标识",example = "0",required = false)
    @TableField(exist = false)
    @Builder.Default
    private Boolean change = false;

}
