/*
 * MyBatis-Plus entity for tb_proxy_application, one table holding both groups and applications
 * linked by pid into a tree. Persisted fields carry their column names; fields marked exist =
 * false are left out of every SQL statement and must be filled by code after loading.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 应用表(type 0 分组，1 应用)
 */
@Data
@TableName("tb_proxy_application")
public class ProxyApplication implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_pid")
    private String pid;

    @TableField("f_name")
    private String name;

    @TableField("f_type")
    private Integer type;

    @TableField("f_token")
    private String token;

    @TableField("f_usedynamictoken")
    private Boolean useDynamicToken;

    /**
     * FieldFill.INSERT lets MyBatis-Plus's meta-object handler supply this value on insert;
     * updates do not fill it.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /** 以下取自应用的 token */
    @TableField(exist = false)
    private Integer disable;

    @TableField(exist = false)
    private String frequency;

    @TableField(exist = false)
    private String xzqlimit;

    /** 分组下的应用（BaseTreeUtil.listToTree 组树时写入） */
    @TableField(exist = false)
    private List<ProxyApplication> children;
}
