package com.garralin.ns.sys.service;

import java.util.Map;

/**
 * Redis 缓存的系统配置
 */
public interface IRedisService {

    /** 配置 key 的 JSON 值（先读缓存，缺时读 SysConfig 表并缓存） */
    Map<String, Object> getRedisMapCacheByKey(String key);

    /** 清除所有 redis 缓存 */
    void flushAllRedisCache();
}
