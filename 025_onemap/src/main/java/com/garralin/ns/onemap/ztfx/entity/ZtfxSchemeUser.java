/*
 * Maps a row of tb_onemap4_ztfx_scheme_user, which grants a scheme, identified by planId, to a
 * user and keeps the user's name, rname, phone and department alongside.
 */
package com.garralin.ns.onemap.ztfx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 专题分析方案授权用户
 */
@Data
@TableName("tb_onemap4_ztfx_scheme_user")
public class ZtfxSchemeUser implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * planId holds a scheme id; the column is f_plan_id, not f_scheme_id as in TbZTFXCatalog.
     */
    @TableField("f_plan_id")
    private String planId;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_user_name")
    private String userName;

    @TableField("f_rname")
    private String rname;

    @TableField("f_phone")
    private String phone;

    @TableField("f_department")
    private String department;
}
