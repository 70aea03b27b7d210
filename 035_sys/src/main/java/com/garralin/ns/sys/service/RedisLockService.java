/*
 * lock claims key for value with SET-if-absent and a 30-second expiry; unlock deletes the key only
 * while it still holds the same value.
 */
package com.garralin.ns.sys.service;

import java.time.Duration;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Service;

/**
 * Redis 分布式锁：key 上存持有者 value
 */
@Service
public class RedisLockService {

    private static final Duration EXPIRE = Duration.ofSeconds(30);

    /**
     * Compare and delete run as one atomic script, so a key that expired and was then taken by
     * another value is not removed.
     */
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * @param wait      取不到时是否等待重试（最多 EXPIRE）
     * @param reentrant 同一 value 已持有时是否视为取得
     */
    public boolean lock(String key, String value, boolean wait, boolean reentrant) {
        long end = System.currentTimeMillis() + EXPIRE.toMillis();
        do {
            // The claim and its expiry are atomic, so a holder that never unlocks frees the key
            // after 30 seconds.
            if (Boolean.TRUE.equals(stringRedisTemplate.opsForValue().setIfAbsent(key, value, EXPIRE))) {
                return true;
            }
            // Re-entry only compares the stored value and does not extend the expiry.
            if (reentrant && value.equals(stringRedisTemplate.opsForValue().get(key))) {
                return true;
            }
            if (wait) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        } while (wait && System.currentTimeMillis() < end);
        return false;
    }

    public void unlock(String key, String value) {
        stringRedisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(key), value);
    }
}
