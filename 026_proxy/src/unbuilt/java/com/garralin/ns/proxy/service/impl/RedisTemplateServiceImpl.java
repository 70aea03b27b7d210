/*
 * Wraps one injected RedisTemplate for caching tokens, counters, plain values and hashes. Each
 * getter returns null when ObjectUtil.isNotEmpty rejects the stored value. The casts only work if
 * the template's value serializer restores the original Java type.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.proxy.service.RedisTemplateService;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisTemplateServiceImpl implements RedisTemplateService {

    @Autowired
    private RedisTemplate redisTemplate;


    @Override
    public Boolean isHasKey(String key) {
        return redisTemplate.hasKey(key);
    }

    @Override
    public AuthorizeToken getAuthorizeToken(String key) {
        Object data = redisTemplate.boundValueOps(key).get();
        if(ObjectUtil.isNotEmpty(data)){
            return (AuthorizeToken) data;
        }
        return null;
    }

    @Override
    public void setAuthorizeToken(String key, AuthorizeToken authorizeToken) {
        // A cached token expires three minutes after each set.
        redisTemplate.boundValueOps(key).set(authorizeToken, 3L, TimeUnit.MINUTES);
    }

    @Override
    public Integer getFrequency(String key) {
        Object data = redisTemplate.boundValueOps(key).get();
        if(ObjectUtil.isNotEmpty(data)){
            // Parsing through toString accepts a counter stored as either an Integer or a String.
            // A non-numeric value throws NumberFormatException.
            return Integer.valueOf(data.toString());
        }
        return null;
    }

    @Override
    public void setFrequency(String key, Integer integer, Long time, TimeUnit unit) {
        redisTemplate.boundValueOps(key).set(integer,time, unit);
    }

    @Override
    public String getInfoByBoundValueOps(String key) {
        Object data = redisTemplate.boundValueOps(key).get();
        if(ObjectUtil.isNotEmpty(data)){
            // The result is the stored object re-serialized as JSON, so a stored String comes back
            // wrapped in quotes.
            String json = JSON.toJSONString(data);
            return json;
        }
        return null;
    }

    @Override
    public void setInfoByBoundValueOps(String key, Object info, Integer time, TimeUnit unit) {
        redisTemplate.boundValueOps(key).set(info,time.intValue(), unit);
    }

    @Override
    public BoundHashOperations getInfoByBoundValueHash(String key) {
        // This is a live binding to the key, not a snapshot, so reads through it see later writes.
        return redisTemplate.boundHashOps(key);
    }

    @Override
    public void setInfoByBoundValueHash(String key, Map info, Integer time, TimeUnit unit) {
        redisTemplate.boundHashOps(key).putAll(info);
        // expire runs after putAll because a key that does not exist yet cannot take a TTL. Each
        // call resets the TTL for the whole hash.
        redisTemplate.expire(key, time.intValue(), unit);
    }

    @Override
    public RedisTemplate getRedisTemplate() {
        return this.redisTemplate;
    }

}
