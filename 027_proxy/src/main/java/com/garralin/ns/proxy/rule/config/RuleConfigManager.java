/*
 * Reads typed settings under the "security.detection." prefix from the Spring Environment and
 * caches the first value resolved for each full key in a concurrent map. Later reads of the same
 * key return the cached value, even if they pass a different default, until clearCache or
 * refreshConfig evicts it. After eviction the next getter call reads the Environment again.
 */
package com.garralin.ns.proxy.rule.config;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 规则配置管理器
 * 统一管理所有规则的配置，支持按键刷新缓存
 */
@Component
public class RuleConfigManager {

    private static final Logger log = LoggerFactory.getLogger(RuleConfigManager.class);

    @Autowired
    private Environment environment;

    // 配置缓存
    private final ConcurrentMap<String, Object> configCache = new ConcurrentHashMap<>();

    // 配置前缀
    private static final String CONFIG_PREFIX = "security.detection";

    /**
     * 获取字符串配置
     */
    public String getString(String key, String defaultValue) {
        String fullKey = CONFIG_PREFIX + "." + key;
        // computeIfAbsent stores the value only on the first call for a key; ConcurrentHashMap
        // keeps no null mapping, so a missing property with a null default is looked up again on
        // every call.
        return (String) configCache.computeIfAbsent(fullKey,
                k -> environment.getProperty(k, defaultValue));
    }

    /**
     * 获取整数配置
     */
    public Integer getInteger(String key, Integer defaultValue) {
        String fullKey = CONFIG_PREFIX + "." + key;
        // The cache is shared by all getters and the stored value is cast to the requested type,
        // so a key is expected to be read through one getter only.
        return (Integer) configCache.computeIfAbsent(fullKey,
                k -> environment.getProperty(k, Integer.class, defaultValue));
    }

    /**
     * 获取双精度配置
     */
    public Double getDouble(String key, Double defaultValue) {
        String fullKey = CONFIG_PREFIX + "." + key;
        return (Double) configCache.computeIfAbsent(fullKey,
                k -> environment.getProperty(k, Double.class, defaultValue));
    }

    /**
     * 获取布尔配置
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        String fullKey = CONFIG_PREFIX + "." + key;
        return (Boolean) configCache.computeIfAbsent(fullKey,
                k -> environment.getProperty(k, Boolean.class, defaultValue));
    }

    /**
     * 清除配置缓存
     */
    public void clearCache() {
        configCache.clear();
        log.info("规则配置缓存已清除");
    }

    /**
     * 刷新指定配置
     */
    public void refreshConfig(String key) {
        String fullKey = CONFIG_PREFIX + "." + key;
        // Evicts just this key; other cached entries stay until clearCache.
        configCache.remove(fullKey);
        log.info("配置 {} 已刷新", fullKey);
    }
}
