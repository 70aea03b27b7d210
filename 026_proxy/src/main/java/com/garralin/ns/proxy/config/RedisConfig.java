/*
 * Provides the RedisTemplate<String, Object> that other beans inject, with string keys and JSON
 * values.
 */
package com.garralin.ns.proxy.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * RedisTemplate&lt;String,Object&gt;：键为字符串，值为带类型的 JSON，读取时还原为原类型
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        GenericJackson2JsonRedisSerializer json = new GenericJackson2JsonRedisSerializer();
        // Keys and hash keys are written as plain UTF-8 text, so a key such as proxyModel:<gk> is
        // stored as exactly those bytes.
        template.setKeySerializer(StringRedisSerializer.UTF_8);
        template.setHashKeySerializer(StringRedisSerializer.UTF_8);
        // This serializer stores the value's class name inside the JSON, which is what lets a read
        // return the original type.
        template.setValueSerializer(json);
        template.setHashValueSerializer(json);
        return template;
    }
}
