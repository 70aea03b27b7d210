/*
 * Maps rows of tb_sys_function through MyBatis-Plus. Each row points at its parent through pid, so
 * a set of rows can be nested into a tree.
 */
package com.garralin.ns.govt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.List;

import lombok.Data;

/**
 * 工作台功能（树：pid 为 1 的是根）
 */
@Data
@TableName("tb_sys_function")
public class FunctionSys {
    /**
     * A null id gets a UUID string from MyBatis-Plus on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    @TableField("f_appid")
    private String appId;
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_state")
    private Integer state;
    /**
     * Not a column, so it lives only in memory; it has no initializer and stays null until a
     * caller fills it.
     */
    @TableField(exist = false)
    private List<FunctionSys> children;
}
