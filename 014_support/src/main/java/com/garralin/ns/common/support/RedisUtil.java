/*
 * Thin wrapper over RedisTemplate for value reads, writes, expiry and key lookup; it keeps no
 * state of its own.
 */
package com.garralin.ns.common.support;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis 读写（bean 为 035_sys 的 sys.utils.RedisUtil）
 */
@SuppressWarnings("unchecked")
public class RedisUtil {

    @Resource
    private RedisTemplate redisTemplate;

    public boolean hasKey(String key) {
        // hasKey can return null, and Boolean.TRUE.equals turns that into false.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void set(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    /**
     * @param expire 秒
     */
    public void set(String key, Object value, long expire) {
        redisTemplate.opsForValue().set(key, value, expire, TimeUnit.SECONDS);
    }

    public void del(String key) {
        redisTemplate.delete(key);
    }

    public Set<String> keys(String pattern) {
        return redisTemplate.keys(pattern);
    }

    public void setInfoByBoundValueOps(String key, Object value, long timeout, TimeUnit unit) {
        // A null value is stored as an empty string, so getInfoByBoundValueOps returns "" for it
        // and returns null only for a missing key.
        redisTemplate.boundValueOps(key).set(value == null ? "" : value, timeout, unit);
    }

    public String getInfoByBoundValueOps(String key) {
        Object value = redisTemplate.boundValueOps(key).get();
        return value == null ? null : value.toString();
    }
}
