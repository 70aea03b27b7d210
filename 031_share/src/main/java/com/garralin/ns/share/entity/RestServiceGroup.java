/*
 * Maps one row of tb_share_service_group through MyBatis-Plus, and Lombok generates the accessors.
 * Two extra image URL fields sit beside the stored image columns.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 服务分组
 */
@TableName("tb_share_service_group")
@Data
public class RestServiceGroup {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    @TableField("f_iconimageurl")
    private String iconImageurl;
    @TableField("f_contentimageurl")
    private String contentImageUrl;
    /**
     * exist = false keeps this field and the next one out of every insert, update and select SQL
     * that MyBatis-Plus generates, so they stay null unless code sets them.
     */
    @TableField(exist = false)
    private String realiconImageUrl;
    @TableField(exist = false)
    private String realContentImageUrl;
}
