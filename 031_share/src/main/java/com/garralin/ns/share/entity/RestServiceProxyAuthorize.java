/*
 * A plain Lombok data holder with no table mapping, passed to
 * IRestServiceProxyAuthorizeService.applyToken.
 */
package com.garralin.ns.share.entity;

import java.util.Date;

import lombok.Data;

/**
 * 申请代理授权令牌的请求体（字段同授权服务的授权令牌）
 */
@Data
public class RestServiceProxyAuthorize {
    private String resourceId;
    private Integer resourceType;
    private String url;
    private String params;
    private String authorizerId;
    private String authorizerName;
    private Integer authorizerType;
    private String authorization;
    private Integer authorizeWay;
    /**
     * indate is a java.util.Date, while ipScope, frequency and xzqLimit are free-form strings with
     * no format enforced here.
     */
    private Date indate;
    private String ipScope;
    private String frequency;
    private String xzqLimit;
}
