/*
 * Maps one row of tb_onemap4_theme_group, a named group of themes with a position among all
 * groups. The group service fills the themes list when it lists groups; the list is not stored.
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

/**
 * <p>
 * 主题分组实体类
 * </p>
 */
@Getter
@Setter
@TableName("tb_onemap4_theme_group")
@ApiModel(value = "主题分组实体", description = "")
public class TbThemeGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    /**
     * 分组名称
     */
    @TableField("f_name")
    @NotNull
    @ApiModelProperty(value = "分组名称", required = true)
    private String name;

    /**
     * 排序
     */
    @TableField("f_order")
    private Long order;

    /**
     * Filter for listWithTheme; a null value marks an untyped group, and only a null filter
     * selects such groups.
     */
    @TableField("f_exttype")
    @ApiModelProperty(value = "分组类型")
    private String extType;

    /**
     * Not a column; it stays null unless listWithTheme filled it.
     */
    @TableField(exist = false)
    List<TbTheme> themes;
}
