/*
 * Maps one row of tb_share_service_token, linking a token string to a service id and an apply id.
 * The id is a UUID that MyBatis-Plus fills on insert when it is null.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 服务令牌
 */
@TableName("tb_share_service_token")
@Data
public class RestServiceToken {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_serviceid")
    private String serviceId;
    @TableField("f_token")
    private String token;
    @TableField("f_applyid")
    private String applyId;
}
