/*
 * Supplies unified identity settings: an enable flag, server URL, app credentials and a timeout
 * that callers use as seconds.
 */
package com.garralin.ns.sys.service;

public interface IUISConfigService {
    boolean isUISEnable();
    String getUISURL();
    String getAppkey();
    String getAppsecret();
    Integer getTimeout();

    /**
     * 当前统一身份认证平台版本
     * @return
     */
    String getVersion();

    String getXservice();
}
