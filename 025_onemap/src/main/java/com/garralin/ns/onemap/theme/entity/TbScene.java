/*
 * Maps one row of tb_onemap4_scene, a node in a theme's scene tree: type 1 rows are groups and
 * type 2 rows are scenes. pid points at the parent node, and -1 marks a root. The scene service
 * fills children from the pid links and keeps order as a 1-based position across the whole theme.
 */
package com.garralin.ns.onemap.theme.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("tb_onemap4_scene")
@ApiModel(value = "主题场景", description = "")
public class TbScene implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_theme_id")
    @NotNull
    @ApiModelProperty(value = "场景所属主题id", required = true)
    private Long themeId;

    /**
     * The service stores -1 (root) when this is null on save.
     */
    @TableField("f_pid")
    @NotNull
    @ApiModelProperty(value = "场景父节点id", required = true)
    private Long pid;

    @TableField("f_type")
    @NotNull
    @ApiModelProperty(value = "场景类型, 1：场景分组；2：场景", required = true)
    private Integer type = 1;

    @TableField("f_name")
    @NotNull
    @ApiModelProperty(value = "场景名称", required = true)
    private String name;

    @TableField("f_url")
    private String url;

    @TableField("f_dec")
    private String dec;

    @TableField("f_order")
    private Long order;

    @TableField("f_icon")
    private String icon;

    /**
     * Not a column; it stays null until listByTheme links the tree.
     */
    @TableField(exist = false)
    private List<TbScene> children;
}
