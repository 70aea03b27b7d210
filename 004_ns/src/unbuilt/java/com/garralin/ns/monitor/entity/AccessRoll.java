/*
 * Maps rows of tb_proxy_access_roll through MyBatis-Plus, tying a resource id and an authorizer id
 * to an integer roll; Lombok adds accessors, both constructors and a builder.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@TableName(value = "tb_proxy_access_roll")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AccessRoll implements Serializable {
    /**
     * Marked as not existing so MyBatis-Plus maps no column to it.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1636898094246174766L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills a UUID string on insert when id is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField(value = "f_resourceid")
    private String resourceId;

    @TableField(value = "f_authorizerid")
    private String authorizerId;

    @TableField(value = "f_roll")
    private Integer roll;
}
