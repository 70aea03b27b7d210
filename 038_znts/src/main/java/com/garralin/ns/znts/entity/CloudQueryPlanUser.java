/*
 * Maps a row of tb_cloud_query_plan_user, one user assigned to a plan together with that user's
 * usage totals, through MyBatis-Plus, with Lombok-generated accessors, builder and constructors.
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
 * 云查询方案 使用用户
 * </p>
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_cloud_query_plan_user")
public class CloudQueryPlanUser implements Serializable {


    /**
     * Left null on insert, MyBatis-Plus assigns a UUID string. This is the row id, not the user's
     * id held in userId.
     */
    @ApiModelProperty(value = "id,编辑时需传入")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;


    @TableField(value = "f_userid")
    @ApiModelProperty("用户id")
    private String userId;

    @TableField("f_rname")
    @ApiModelProperty(value = "真实姓名")
    private String rname;

    @TableField("f_username")
    @ApiModelProperty(value = "账户名")
    private String userName;

    @TableField("f_phone")
    @ApiModelProperty(value = "手机号码")
    private String phone;

    @TableField("f_department")
    @ApiModelProperty(value = "所属单位")
    private String department;

    /**
     * Boxed Integer and Double let these totals be null until set. Nothing in this class updates
     * them.
     */
    @TableField(value = "f_query_time")
    @ApiModelProperty("查询次数")
    private Integer queryTime;

    @TableField(value = "f_query_area")
    @ApiModelProperty("查询面积和")
    private Double queryArea;

    /**
     * Holds the id of the CloudQueryPlan this user belongs to.
     */
    @TableField(value = "f_plan_id")
    @ApiModelProperty("方案id")
    private String planId;
}
