/*
 * MyBatis-Plus entity for table tb_proxy_authorize_token: each field maps to its f_ column, and
 * the id is a UUID string assigned on insert when it is null.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 授权token
 */
@Data
@TableName("tb_proxy_authorize_token")
public class AuthorizeToken implements Serializable {

    /**
     * MyBatis-Plus never maps static fields, so exist = false here only states that explicitly.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_applyid")
    private String applyid;

    @TableField("f_token")
    private String token;

    @TableField("f_authorizerid")
    private String authorizerId;

    @TableField("f_authorizername")
    private String authorizerName;

    @TableField("f_authorizertype")
    private Integer authorizerType;

    @TableField("f_resourceid")
    private String resourceId;

    @TableField("f_resourcetype")
    private Integer resourceType;

    @TableField("f_params")
    private String params;

    /** 0 正常，2 删除 */
    @TableField("f_status")
    private Integer status;

    @TableField("f_url")
    private String url;

    @TableField("f_relativeurl")
    private String relativeUrl;

    /**
     * indate, ipScope, frequency, xzqLimit and params are kept as raw column values; nothing here
     * parses or checks them.
     */
    @TableField("f_indate")
    private Date indate;

    @TableField("f_ipscope")
    private String ipScope;

    @TableField("f_frequency")
    private String frequency;

    @TableField("f_xzqlimit")
    private String xzqLimit;

    @TableField("f_authorization")
    private String authorization;

    /**
     * authorizeWay and authorizerType are plain integer codes with no enum in this class.
     */
    @TableField("f_authorizeway")
    private Integer authorizeWay;

    @TableField("f_updatetime")
    private Date updateTime;
}
