/*
 * Holds one vector-data extraction request attached to a service application and maps it to the
 * tb_share_service_vector_extract table through MyBatis-Plus. Lombok generates the accessors, the
 * no-argument and all-argument constructors and a builder. The Swagger annotations describe each
 * field in the API model and hide the three key fields from it.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 服务申请的矢量数据提取信息
 */
@Data
@Builder
@TableName(value = "tb_share_service_vector_extract")
@NoArgsConstructor
@AllArgsConstructor
public class RestDataExtractInfo implements Serializable {
    /**
     * Marked as not a column so MyBatis-Plus never treats the serialization version as table data.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -4449692074831535583L;

    /**
     * Hidden from the API model and mapped as the primary key column f_id, so callers do not set
     * it through the documented request body.
     */
    @ApiModelProperty(hidden=true)
    @TableId(value = "f_id")
    private String id;
    @ApiModelProperty(hidden=true)
    @TableField(value = "f_applyid")
    private String applyId; //申请ID
    @ApiModelProperty(hidden=true)
    @TableField(value = "f_taskid")
    private String taskId; //任务ID

    @ApiModelProperty(value = "0：代表任意范围 ；1:代表按行政区划",example = "0",required = true)
    @TableField(value = "f_range")
    private Integer range;
    /**
     * Pairs with range, so a value of 0 there means extent carries WKT and a value of 1 means it
     * carries a division code.
     */
    @ApiModelProperty(value = "传wkt或者行政区划代码", example = "0",required = true)
    @TableField(value = "f_extent")
    private String extent;
    @ApiModelProperty(value = "0：代表不裁剪；1：代表裁剪",example = "0",required = true)
    @TableField(value = "f_clip")
    private Integer clip; //是否裁剪
    @ApiModelProperty(value = "组织方式",example = "0",required = true)
    @TableField(value = "f_orgtype")
    private Integer ogrType; //组织方式
    @ApiModelProperty(value = "数据格式：gdb,mdb,shp",example = "0",required = true)
    @TableField(value = "f_format")
    private String format;//数据格式：gdb,mdb,shp

    @ApiModelProperty(value = "行政区划组id", example = "0",required = true)
    @TableField(value = "f_xzqgroup")
    private String xzqGroup;

    @ApiModelProperty(value = "申请服务的ids", example = "0",required = true)
    @TableField(value = "f_serviceids")
    private String serviceIds;
    @ApiModelProperty(value = "申请的实体ids", example = "0")
    @TableField(value = "f_tableids")
    private String tableIds;
    @ApiModelProperty(value = "申请的实体names", example = "0")
    @TableField(value = "f_tablenames")
    private String tableNames;

    @ApiModelProperty(value = "申请的实体fields", example = "0")
    @TableField(value = "f_fields")
    private String fields;

    @ApiModelProperty(value = "申请的实体filters", example = "0")
    @TableField(value = "f_filters")
    private String filters;

    @ApiModelProperty(value = "申请时的信息", example = "0")
    @TableField(value = "f_applyinfo")
    private String applyInfo;

    @ApiModelProperty(value = "数据类型", example = "0")
    @TableField(value = "f_datatype")
    private Integer dataType;

    @ApiModelProperty(value = "申请范围", example = "0")
    @TableField(value = "f_applyRange")
    private String applyRange;

    /**
     * Not a column, so it is never stored or loaded. Builder.Default makes builder-built objects
     * start at false instead of null, matching objects made with the no-argument constructor.
     */
    @ApiModelProperty(value = "变更标识",example = "0")
    @TableField(exist = false)
    @Builder.Default
    private Boolean change=false;
}
