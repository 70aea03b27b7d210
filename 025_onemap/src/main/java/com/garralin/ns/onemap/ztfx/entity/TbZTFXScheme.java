/*
 * Maps a row of tb_onemap4_ztfx_scheme, a thematic analysis scheme with name, alias, group label,
 * a default marker and sort position; its key is a generated UUID string.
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
 * 专题分析方案
 */
@Data
@TableName("tb_onemap4_ztfx_scheme")
public class TbZTFXScheme implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_alias")
    private String alias;

    @TableField("f_group")
    private String group;

    /**
     * isDefault is stored as an Integer, not a Boolean.
     */
    @TableField("f_is_default")
    private Integer isDefault;

    @TableField("f_order")
    private Integer order;
}
