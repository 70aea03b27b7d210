package com.garralin.ns.sys.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * A user row; page and rows are the paging query's page number and size.
 */
@Data
@TableName("tbsys_user")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_username")
    private String username;

    @TableField("f_alisname")
    private String alisname;

    @TableField(exist = false)
    private Long page;

    @TableField(exist = false)
    private Long rows;
}
