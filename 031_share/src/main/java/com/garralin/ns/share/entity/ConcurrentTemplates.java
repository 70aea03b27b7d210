/*
 * MyBatis-Plus entity for tb_biz_concurrent_templates that maps each field to its f_ column, with
 * page and rows carried along unmapped.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 汇交模板
 */
@TableName("tb_biz_concurrent_templates")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConcurrentTemplates {
    /**
     * On insert with a null id, MyBatis-Plus fills the id with a generated UUID string.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    /**
     * The upload URL and the structure tree are stored as plain strings; nothing here parses them.
     */
    @TableField("f_templatesuploadurl")
    private String templatesUploadUrl;
    @TableField("f_templatestructuretree")
    private String templateStructureTree;
    @TableField("f_status")
    private Integer status;
    @TableField("f_createtime")
    private Date createTime;
    @TableField("f_updatetime")
    private Date updateTime;
    /** 创建人 */
    @TableField("f_builder")
    private String builder;
    @TableField("f_builderid")
    private String builderId;
    /**
     * exist=false keeps page and rows out of every SQL statement built from this entity.
     */
    @TableField(exist = false)
    private Integer page;
    @TableField(exist = false)
    private Integer rows;
}
