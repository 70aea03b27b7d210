package com.garralin.ns.proxy.service;

import com.garralin.ns.proxy.entity.AuthorizeToken;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis access for tokens, frequency counts and cached values; each setter takes its own expiry as
 * a timeout plus TimeUnit.
 */
public interface RedisTemplateService {
    /**
     * 查询键是否存在
     *
     * @param key 缓存中的key
     * @return Boolean
     */
    Boolean isHasKey(String key);

    /**
     * 获取 token 对应的授权信息
     *
     * @param key 缓存中的key
     * @return AuthorizeToken
     */
    AuthorizeToken getAuthorizeToken(String key);

    /**
     * 存储Token
     *
     * @param key 缓存中的key
     * @param authorizeToken authorizeToken
     */
    void setAuthorizeToken(String key, AuthorizeToken authorizeToken);

    /**
     * 获取频率控制
     *
     * @param key 缓存中的key
     * @return Integer
     */
    Integer getFrequency(String key);


    /**
     * 设置频率控制
     *
     * @param key 缓存中的key
     * @param timeout 过期时间
     * @param timeUnit 时间单位
     */
    void setFrequency(String key, Integer frequency, Long timeout, TimeUnit timeUnit);

    /**
     * 获取指定key下的值
     */
    String getInfoByBoundValueOps(String key);

    /**
     * 设置参数key下的值
     */
    void setInfoByBoundValueOps(String key,Object Value,Integer timeout,TimeUnit timeUnit);

    /**
     * Returns a handle bound to the key; Redis is read only when its methods are called.
     */
    BoundHashOperations getInfoByBoundValueHash(String key);

    /**
     * Hash counterpart of setInfoByBoundValueOps, storing map under key with the given expiry.
     */
    void setInfoByBoundValueHash(String key, Map map,Integer timeout,TimeUnit timeUnit);

    RedisTemplate getRedisTemplate();
}
