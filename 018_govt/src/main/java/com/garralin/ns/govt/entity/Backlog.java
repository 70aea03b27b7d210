/*
 * Maps rows of tb_sys_backlog through MyBatis-Plus and holds only the id, the project key xmid and
 * the timeStatus flag.
 */
package com.garralin.ns.govt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 待办事项（同一项目 xmid 的旧待办在新增时置 timeStatus=1）
 */
@Data
@TableName("tb_sys_backlog")
public class Backlog {
    /**
     * A null id gets a UUID string from MyBatis-Plus on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_xmid")
    private String xmid;
    @TableField("f_timestatus")
    private Integer timeStatus;
}
