/*
 * Declares the Redis operations the proxy relies on: checking whether a key exists, typed reads
 * and writes for authorization tokens and frequency counts, value and hash writes with an expiry
 * time and unit, a value write that returns a Boolean, key deletion, pattern lookup and direct
 * access to the Spring RedisTemplate.
 */
package com.garralin.ns.proxy.service;

import com.garralin.ns.proxy.entity.AuthorizeToken;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;

public interface RedisTemplateService {
    Boolean isHasKey(String key);

    AuthorizeToken getAuthorizeToken(String key);

    void setAuthorizeToken(String key, AuthorizeToken token);

    Integer getFrequency(String key);

    void setFrequency(String key, Integer value, Long timeout, TimeUnit timeUnit);

    public String getInfoByBoundValueOps(String key);

    public void setInfoByBoundValueOps(String key, Object t, Integer time, TimeUnit timeUnit);

    public Boolean setInfoByBoundValueOpsWithLock(String key, Object t, Integer time, TimeUnit timeUnit);


    public Object getObjectByBoundValueOps(String key);

    /**
     * Returns the Spring BoundHashOperations bound to the key, so callers read and write hash
     * fields directly rather than through this interface.
     */
    public BoundHashOperations getInfoByBoundValueHash(String key);

    public void setInfoByBoundValueHash(String key, Map map, Integer time, TimeUnit timeUnit);

    public void setInfo(String key, String info);

    RedisTemplate getRedisTemplate();

    public void deleteKey(String key);

    public Set<String> keys(String pattern);
}
