/*
 * Maps the shared record of every service in tb_share4_service. The groupId value separates data,
 * analysis and application services. A soft-delete flag is hidden from JSON, and a per-user
 * isCollect value is carried alongside without being stored.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.Data;

/**
 * 服务表（数据、分析、应用服务的公共信息；groupId 1 数据服务，2 分析服务，3 应用服务）
 */
@Data
@TableName(value = "tb_share4_service")
public class ShareService implements Serializable {
    /**
     * With IdType.NONE, MyBatis-Plus applies the global id strategy instead of a fixed one.
     */
    @TableId(value = "f_id", type = IdType.NONE)
    private String id;
    @TableField(value = "f_oid")
    private String oid;
    @TableField(value = "f_name")
    private String name;
    @TableField(value = "f_alias")
    private String alias;
    @TableField(value = "f_version")
    private String version;
    /**
     * groupId and servicetype are Short columns, unlike the Integer counters below.
     */
    @TableField(value = "f_groupid")
    private Short groupId;
    @TableField(value = "f_servicetype")
    private Short servicetype;
    @TableField(value = "f_url")
    private String url;
    @TableField(value = "f_iconid")
    private String iconid;
    @TableField(value = "f_count")
    private Integer count;
    @TableField(value = "f_searchcount")
    private Integer searchcount;
    @TableField(value = "f_isdel")
    @JsonIgnore
    private Integer isDel = 0;

    /**
     * 当前用户是否已收藏（1 已收藏）
     */
    @TableField(exist = false)
    private Integer isCollect;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
