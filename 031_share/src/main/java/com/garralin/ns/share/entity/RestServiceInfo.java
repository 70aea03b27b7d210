/*
 * Holds the columns shared by the service records that the data, analysis and generic service
 * interfaces return. It carries no @TableName, so it names no table of its own.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 服务（数据、分析、组件）公共字段
 */
@Data
public class RestServiceInfo {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    @TableField("f_groupid")
    private String groupId;
    @TableField("f_url")
    private String url;
    @TableField("f_count")
    private Integer count;
    @TableField("f_labelids")
    private String labelIds;
    @TableField("f_desc")
    private String desc;
    @TableField("f_createtime")
    private Date createTime;
    @TableField("f_updatetime")
    private Date updateTime;
    /**
     * groupName and serviceCount are marked exist = false, so generated SQL neither reads nor
     * writes them. They stay null unless code or a custom result mapping fills them.
     */
    @TableField(exist = false)
    private String groupName;
    @TableField(exist = false)
    private Integer serviceCount;
}
