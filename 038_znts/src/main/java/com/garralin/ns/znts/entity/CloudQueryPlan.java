/*
 * Maps a row of tb_cloud_query_plan through MyBatis-Plus, with Lombok generating accessors,
 * equals/hashCode, a builder and both constructors. Rows of CloudQueryPlanItem and
 * CloudQueryPlanUser point back to a plan by holding its id in their planId field.
 */
package com.garralin.ns.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 云查询方案
 * </p>
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_plan", autoResultMap = true)
public class CloudQueryPlan implements Serializable {


    /**
     * Left null on insert, MyBatis-Plus fills it with a generated UUID string, and an update finds
     * the row by it.
     */
    @ApiModelProperty(value = "id,编辑时需传入")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField(value = "f_name")
    @ApiModelProperty(value = "方案名称")
    private String name;


    @TableField(value = "f_desc")
    @ApiModelProperty(value = "方案描述")
    private String desc;


    /**
     * Boxed types here and in limitAreas let a quota stay null, which a primitive int or double
     * could not.
     */
    @TableField(value = "f_limit_times")
    @ApiModelProperty(value = "可查询次数")
    private Integer limitTimes;

    @TableField(value = "f_limit_areas")
    @ApiModelProperty(value = "可查询面积")
    private Double limitAreas;

    @TableField(value = "f_group")
    @ApiModelProperty(value = "方案分组")
    private String group;

    @TableField(value = "f_dtsp_id")
    @ApiModelProperty(value = "省级云查询服务id")
    private String dtspId;

    @TableField(value = "f_service_name")
    @ApiModelProperty(value = "省级云查询服务名称")
    private String serviceName;

    @TableField(value = "f_params")
    @ApiModelProperty(value = "省级云查询参数")
    private String params;

    /**
     * 隐藏的查询项id
     */
    @TableField(exist = false)
    private String hideItemIds;

}
