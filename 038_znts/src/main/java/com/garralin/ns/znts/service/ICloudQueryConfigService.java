/*
 * Supplies cloud query connection settings: the national URL prefix, app credentials and node id,
 * and the provincial service details.
 */
package com.garralin.ns.znts.service;

public interface ICloudQueryConfigService {

    /**获取地址前缀**/
    String getURL();

    String getAppKey();

    String getAppSecret();

    String getNodeId();

    String getProvincialServiceName();

    String getProvincialServiceId();

    String getProvincialUrl();

    String getProvincialKey();
}
