/*
 * Maps one row of tb_cloud_query_plan_item through MyBatis-Plus: a query item (its id, name, type
 * and group) that belongs to a plan. Lombok supplies accessors, a builder, both constructors,
 * toString, and equals/hashCode over every field.
 */
package com.garralin.ns.smart.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 方案查询项对象
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_plan_item", autoResultMap = true)
@ToString
public class CloudQueryPlanItem implements Serializable {

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills this with a generated UUID string on insert when it is
     * null, so edits must carry the existing value.
     */
    @TableId(value="f_id", type = IdType.ASSIGN_UUID)
    @ApiModelProperty("id,编辑时需传入")
    private String id;

    @TableField("f_item_name")
    @ApiModelProperty("查询项名称")
    private String itemName;

    @TableField("f_item_id")
    @ApiModelProperty("查询项id")
    private String itemId;

    @TableField("f_item_type")
    @ApiModelProperty("查询项类型")
    private Integer itemType;

    @TableField("f_item_group")
    @ApiModelProperty("查询项组别")
    private String itemGroup;

    /**
     * A plain string column with no declared association, so a plan's items are found by filtering
     * on it.
     */
    @TableField("f_plan_id")
    @ApiModelProperty("方案id")
    private String planId;

}
