package com.garralin.ns.sys.utils;

import org.springframework.stereotype.Component;

/**
 * Redis 读写（即 014_support 的 common.support.RedisUtil）
 */
@Component
public class RedisUtil extends com.garralin.ns.common.support.RedisUtil {
}
