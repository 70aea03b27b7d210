/*
 * Maps a row of tb_cloud_query_plan_item, one query item configured within a plan, through
 * MyBatis-Plus, with Lombok-generated accessors, builder and constructors.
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
 * 云查询方案 配置选项表
 * </p>
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_cloud_query_plan_item")
public class CloudQueryPlanItem implements Serializable {

    /**
     * Left null on insert, MyBatis-Plus assigns a generated UUID string.
     */
    @ApiModelProperty(value = "id,编辑时需传入")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField(value = "f_item_name")
    @ApiModelProperty(value = "查询项名称")
    private String itemName;

    @TableField(value = "f_item_id")
    @ApiModelProperty(value = "查询项id")
    private String itemId;


    @TableField(value = "f_item_type")
    @ApiModelProperty(value = "查询项类型")
    private Integer itemType;


    @TableField(value = "f_item_group")
    @ApiModelProperty(value = "查询项组别")
    private String itemGroup;


    /**
     * Holds the id of the owning CloudQueryPlan, so one plan can have many item rows. No foreign
     * key is declared here.
     */
    @TableField(value = "f_plan_id")
    @ApiModelProperty("方案id")
    private String planId;


}
