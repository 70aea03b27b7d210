/*
 * Maps one row of tb_cloud_query_plan_user through MyBatis-Plus: a user taking part in a plan,
 * with profile fields stored on the row and query totals kept per plan. Lombok supplies accessors,
 * a builder, both constructors, toString, and equals/hashCode over every field.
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
 * 方案参与人员对象
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_plan_user", autoResultMap = true)
@ToString
public class CloudQueryPlanUser implements Serializable {

    /**
     * Generated as a UUID string on insert when null, so edits must send the existing id.
     */
    @TableId(value="f_id", type = IdType.ASSIGN_UUID)
    @ApiModelProperty("id,编辑时需传入")
    private String id;

    @TableField("f_userid")
    @ApiModelProperty("用户id")
    private String userId;

    @TableField("f_rname")
    @ApiModelProperty("真实姓名")
    private String rname;

    @TableField("f_username")
    @ApiModelProperty("账户名")
    private String userName;

    @TableField("f_phone")
    @ApiModelProperty("手机号码")
    private String phone;

    @TableField("f_department")
    @ApiModelProperty("所属单位")
    private String department;

    /**
     * Holds a count of queries, not a time; being boxed, it stays null until set.
     */
    @TableField("f_query_time")
    @ApiModelProperty("查询次数")
    private Integer queryTime;

    /**
     * Sum of queried area; being boxed, null and zero are distinct.
     */
    @TableField("f_query_area")
    @ApiModelProperty("查询面积和")
    private Double queryArea;

    /**
     * Links this participant row to its plan as a plain string column.
     */
    @TableField("f_plan_id")
    @ApiModelProperty("方案id")
    private String planId;

}
