/*
 * Getter-only access to cloud query settings: a URL, an app key and secret, a node id, and a
 * separate group of Provincial values.
 */
package com.garralin.ns.smart.znts.service;

/**
 * 云查询配置
 */
public interface ICloudQueryConfigService {

    String getURL();

    String getAppKey();
    String getAppSecret();

    String getNodeId();

    String getProvincialServiceName();

    String getProvincialServiceId();

    String getProvincialDtspId();

    String getProvincialUrl();

    String getProvincialKey();
}
