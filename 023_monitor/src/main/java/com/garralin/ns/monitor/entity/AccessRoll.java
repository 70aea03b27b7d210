/*
 * Maps a row of tb_proxy_access_roll through MyBatis-Plus, linking a resource ID and an authorizer
 * ID to an integer roll; Lombok adds accessors, a builder and both constructors.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * tb_proxy_access_roll 访问权限/实体类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@TableName("tb_proxy_access_roll")
public class AccessRoll implements Serializable {

    /**
     * exist = false tells MyBatis-Plus this field has no table column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1636898094246174766L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills id with a generated UUID string on insert when it is
     * unset.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 资源ID
     */
    @TableField(value = "f_resourceid")
    private String resourceId;

    /**
     * 授权方ID
     */
    @TableField(value = "f_authorizerid")
    private String authorizerId;

    /**
     * 权限
     */
    @TableField(value = "f_roll")
    private Integer roll;



}
