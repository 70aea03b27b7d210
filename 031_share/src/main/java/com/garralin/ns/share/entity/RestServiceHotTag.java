/*
 * Maps one row of tb_share_service_hottag: a named tag with a type and an integer weight, plus the
 * user who created it and when. Lombok generates the accessors.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 热门标签
 */
@TableName("tb_share_service_hottag")
@Data
public class RestServiceHotTag {
    /**
     * With ASSIGN_UUID, MyBatis-Plus fills a null id with a generated UUID string on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    @TableField("f_weight")
    private Integer weight;
    @TableField("f_createtime")
    private Date createTime;
    @TableField("f_userid")
    private String userId;
    @TableField("f_username")
    private String userName;
}
