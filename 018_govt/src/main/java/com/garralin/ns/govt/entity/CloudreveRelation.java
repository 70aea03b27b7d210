/*
 * Maps rows of tb_sys_cloudreve_relation, linking a local userId to the drive-side cuid and
 * cuname. The login test expects one row per user.
 */
package com.garralin.ns.govt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 用户与云盘账号的关联
 */
@Data
@TableName("tb_sys_cloudreve_relation")
public class CloudreveRelation {
    /**
     * A null id gets a UUID string from MyBatis-Plus on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_userid")
    private String userId;
    @TableField("f_cuid")
    private String cuid;
    @TableField("f_cuname")
    private String cuname;
}
