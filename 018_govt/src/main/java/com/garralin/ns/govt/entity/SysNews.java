/*
 * Maps rows of tb_sys_news through MyBatis-Plus. It carries both folder rows and news rows, which
 * are linked by pid. Lombok supplies a builder, which needs the all-args constructor, and a
 * no-args constructor for the mapper.
 */
package com.garralin.ns.govt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 新闻通知树：level 1 为目录/模块（type 为名称），level 2 为新闻（title）；files 为附件 JSON 数组
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_sys_news")
public class SysNews {
    /**
     * Null until insert, when MyBatis-Plus assigns a UUID string; the test reads a folder's id
     * after adding it and uses it as the child's pid.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_level")
    private Integer level;
    @TableField("f_type")
    private String type;
    @TableField("f_title")
    private String title;
    @TableField("f_sort")
    private Integer sort;
    /**
     * Stored as JSON text; the test reads id, absolutePath and previewUrl from each entry.
     */
    @TableField("f_files")
    private String files;
    @TableField("f_creater")
    private String creater;
    @TableField("f_createtime")
    private Date createtime;
    /**
     * This field and the three below it are not columns; they only carry request values such as
     * the upload name, paging and a list of ids.
     */
    @TableField(exist = false)
    private String uploadFileName;
    @TableField(exist = false)
    private Integer page;
    @TableField(exist = false)
    private Integer rows;
    @TableField(exist = false)
    private List<String> idList;
}
