/*
 * Serves config values as JSON maps, with Redis in front of the SysConfig table. A key missing
 * from Redis is read through SysConfigService and written back to Redis.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.service.IRedisService;
import com.garralin.ns.sys.service.impl.system.SysConfigService;

import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisServiceImpl implements IRedisService {

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Resource
    private SysConfigService sysConfigService;

    @Override
    public Map<String, Object> getRedisMapCacheByKey(String key) {
        String json = stringRedisTemplate.opsForValue().get(key);
        if (json == null) {
            SysConfig config = sysConfigService.findOne(key);
            // A missing row or value returns null and caches nothing, so the next call asks the
            // table again.
            if (config == null || config.getValue() == null) {
                return null;
            }
            json = config.getValue();
            // The value is stored without expiry and stays until flushAllRedisCache removes it.
            stringRedisTemplate.opsForValue().set(key, json);
        }
        return JSON.parseObject(json);
    }

    @Override
    public void flushAllRedisCache() {
        // The pattern "*" matches every key in the connected Redis database, not only those
        // written here.
        Set<String> keys = stringRedisTemplate.keys("*");
        if (keys != null && !keys.isEmpty()) {
            stringRedisTemplate.delete(keys);
        }
    }
}
