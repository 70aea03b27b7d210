/*
 * Thin wrapper over a Spring RedisTemplate for plain values, hashes, expiry, deletion and key
 * lookup. Authorization tokens live one minute; counters, arbitrary objects and hashes take a
 * caller-given lifetime. Readers treat a missing or empty stored value as absent and return null.
 * setInfoByBoundValueOpsWithLock uses set-if-absent so only one caller can claim a key until it
 * expires.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.proxy.service.RedisTemplateService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisTemplateServiceImpl implements RedisTemplateService {

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 获取某个key是否存在
     * @param key
     * @return 若返回false则该key已经过期，可以获取
     */
    @Override
    public Boolean isHasKey(String key) {
        return redisTemplate.hasKey(key);
    }

    /**
     * 根据请求的key获取授权信息
     */
    @Override
    public AuthorizeToken getAuthorizeToken(String key) {
        Object data = redisTemplate.boundValueOps(key).get();
        // ObjectUtil.isNotEmpty treats both a missing key and an empty value as absent; the cast
        // then relies on the template's serializer restoring an AuthorizeToken.
        if (ObjectUtil.isNotEmpty(data)) {
            return (AuthorizeToken) data;
        } else {
            return null;
        }
    }

    /**
     * 设置授权token，设置1分钟后过期
     *
     * @param key
     * @param authorizeToken
     */
    @Override
    public void setAuthorizeToken(String key, AuthorizeToken authorizeToken) {
        redisTemplate.boundValueOps(key).set(authorizeToken, 1L, TimeUnit.MINUTES);
    }

    /**
     * 根据key获取锁的次数
     *
     * @param key
     * @return
     */
    @Override
    public Integer getFrequency(String key) {
        Object data = redisTemplate.boundValueOps(key).get();
        if (ObjectUtil.isNotEmpty(data)) {
            // Parses through toString, so a counter stored as an Integer or as its text form both
            // read back as a number.
            return Integer.valueOf(data.toString());
        } else {
            return null;
        }
    }

    @Override
    public void setFrequency(String key, Integer integer, Long time, TimeUnit unit) {
        redisTemplate.boundValueOps(key).set(integer, time, unit);
    }


    @Override
    public String getInfoByBoundValueOps(String key) {
        Object data = redisTemplate.boundValueOps(key).get();
        if (ObjectUtil.isNotEmpty(data)) {
            // Any stored object is re-serialized to JSON text with fastjson, so callers get a
            // string whatever type was saved.
            String json = JSON.toJSONString(data);
            return json;
        } else {
            return null;
        }
    }


    @Override
    public void setInfoByBoundValueOps(String key, Object info, Integer time, TimeUnit unit) {
        redisTemplate.boundValueOps(key).set(info, time.intValue(), unit);
    }


    @Override
    public Boolean setInfoByBoundValueOpsWithLock(String key, Object info, Integer time, TimeUnit unit) {
        // setIfAbsent writes only when the key does not exist, setting the expiry in the same
        // call; true means this caller took the lock, false means another holder still has it.
        Boolean lockAcquired = redisTemplate.opsForValue().setIfAbsent(key, info, time.intValue(), unit);
        return lockAcquired;
    }

    /**
     * 使用boundValueOps，直接获取信息。
     */
    @Override
    public Object getObjectByBoundValueOps(String key) {
        return redisTemplate.boundValueOps(key).get();
    }


    /**
     * Hashmap操作，获取该哈希表下所有信息
     * @param key
     * @return
     */
    @Override
    public BoundHashOperations getInfoByBoundValueHash(String key) {
        // Returns a handle bound to the hash key without reading anything; entries are fetched
        // when the caller uses it.
        return redisTemplate.boundHashOps(key);
    }

    /**
     * Hashmap操作，新建哈希表
     * @param key
     * @param info
     */
    @Override
    public void setInfoByBoundValueHash(String key, Map info, Integer time, TimeUnit unit) {
        // putAll merges into any existing hash, then a separate expire command applies the
        // lifetime to the whole key, resetting it on every call.
        redisTemplate.boundHashOps(key).putAll(info);
        redisTemplate.expire(key, time.intValue(), unit);
    }


    @Override
    public void setInfo(String key, String value) {
        // No expiry is set here, so the value stays until deleted or overwritten.
        redisTemplate.opsForValue().set(key, value);
    }

    @Override
    public RedisTemplate getRedisTemplate() {
        return this.redisTemplate;
    }

    /**
     * 根据key删除redis数据
     * @param key
     */
    @Override
    public void deleteKey(String key) {
        redisTemplate.delete(key);
    }


    @Override
    public Set<String> keys(String pattern) {
        // Pattern matching follows Redis KEYS syntax, such as "token:*", and scans the whole
        // keyspace in one call.
        return redisTemplate.keys(pattern);
    }
}
