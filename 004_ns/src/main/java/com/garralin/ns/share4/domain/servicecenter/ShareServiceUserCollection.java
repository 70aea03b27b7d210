/*
 * Maps one row of tb_share4_service_collection, which records that the user in userId has
 * collected the service in serviceId.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户收藏的服务
 */
@Data
@TableName(value = "tb_share4_service_collection")
public class ShareServiceUserCollection implements Serializable {
    @TableId(value = "f_id")
    private String id;
    /**
     * Holds the id of a ShareService row.
     */
    @TableField(value = "f_serviceid")
    private String serviceId;
    @TableField(value = "f_userid")
    private String userId;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
