/*
 * Maps a row of tb_onemap4_theme: a named theme that belongs to a group through groupId and has a
 * sort position.
 */
package com.garralin.ns.onemap.theme.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 主题
 */
@Data
@TableName("tb_onemap4_theme")
public class TbTheme implements Serializable {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_group_id")
    private Long groupId;

    @TableField("f_name")
    private String name;

    /**
     * order is a Long here, whereas TbSceneCenter and TbZNCX hold their f_order as Integer.
     */
    @TableField("f_order")
    private Long order;
}
