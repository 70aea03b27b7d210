/*
 * MyBatis-Plus view of tbsys_role, limited to the f_id and f_rolename columns and mapped to id and
 * name.
 */
package com.garralin.ns.sys.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色：/authority 与 /uis 所管理的 tbsys_role
 */
@Data
@TableName("tbsys_role")
public class RoleVO {
    @TableId("f_id")
    private String id;
    @TableField("f_rolename")
    private String name;
}
