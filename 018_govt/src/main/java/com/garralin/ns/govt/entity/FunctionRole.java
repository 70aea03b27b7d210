/*
 * Maps rows of tb_sys_function_role, keyed by roleId, with the role's function ids kept in one
 * string column.
 */
package com.garralin.ns.govt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色可用的功能（functions 为逗号分隔的功能 id）
 */
@Data
@TableName("tb_sys_function_role")
public class FunctionRole {
    /**
     * A null id gets a UUID string from MyBatis-Plus on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_roleid")
    private String roleId;
    @TableField("f_functions")
    private String functions;
}
