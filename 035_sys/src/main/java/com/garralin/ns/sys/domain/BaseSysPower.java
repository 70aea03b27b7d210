/*
 * Grant fields shared by SysPower, SysPowerGj and SysPowerTt, each of which maps them to its own
 * table. Lombok @Data generates the accessors, equals and hashCode.
 */
package com.garralin.ns.sys.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 授权记录：授权对象(mandate)授予角色或用户(relation)
 */
@Data
public class BaseSysPower {
    /**
     * With ASSIGN_UUID, MyBatis-Plus fills id with a UUID string on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_mandate_id")
    private String mandateId;
    @TableField("f_mandate_name")
    private String mandateName;
    /** 1 不限期，2 限期 */
    @TableField("f_mandate_type")
    private Integer mandateType;
    @TableField("f_mandate_time")
    private Date mandateTime;
    /**
     * Start and end dates of the grant's period, each in its own column.
     */
    @TableField("f_mandate_limit_start")
    private Date mandateLimitStart;
    @TableField("f_mandate_limit_end")
    private Date mandateLimitEnd;
    @TableField("f_relation_id")
    private String relationId;
    /** role 或 user */
    @TableField("f_relation_type")
    private String relationType;
    @TableField("f_param")
    private String param;
}
