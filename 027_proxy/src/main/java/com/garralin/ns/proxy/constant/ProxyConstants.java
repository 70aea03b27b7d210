package com.garralin.ns.proxy.constant;

/**
 * 代理服务常量类
 *
 */
public abstract class ProxyConstants
{
    /**
     * 鉴权页面种类
     */
    public static final Integer UNITY_NUMBER_ZERO = 0;


    /**
     * 授权状态
     */
    public static final Integer AUTHORIZE_STATUS_NORMAL = 0;
}
