/*
 * Maps a row of tb_onemap4_scene_center: a named entry with a URL, icon, description, three on/off
 * flags and a sort position, each column carrying the f_ prefix.
 */
package com.garralin.ns.onemap.scenecenter.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 场景中心
 */
@Data
@TableName("tb_onemap4_scene_center")
public class TbSceneCenter implements Serializable {

    /**
     * The database generates the key on insert, and MyBatis-Plus writes it back into id.
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_name")
    private String name;

    @TableField("f_url")
    private String url;

    @TableField("f_icon")
    private String icon;

    @TableField("f_desc")
    private String desc;

    /**
     * The flags are boxed Booleans, so a column left null reads as null rather than false.
     */
    @TableField("f_access_tips")
    private Boolean accessTips;

    @TableField("f_single_login")
    private Boolean singleLogin;

    @TableField("f_unified_banner")
    private Boolean unifiedBanner;

    @TableField("f_order")
    private Integer order;
}
