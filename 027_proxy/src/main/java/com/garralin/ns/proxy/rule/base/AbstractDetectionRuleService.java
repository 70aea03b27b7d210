/*
 * Subclasses supply a config prefix and doDetect, which fills a DetectionContext; detect then
 * turns that context into a RuleDetectionResult. The enabled flag, the priority and any numeric
 * setting are read through RuleConfigManager under keys built as prefix, a dot and a name, so one
 * prefix groups all settings of a rule. Rules that count requests over time keep those counters in
 * Redis through the inner CacheManager.
 */
package com.garralin.ns.proxy.rule.base;

import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;
import com.garralin.ns.proxy.rule.DetectionRuleService;
import com.garralin.ns.proxy.rule.config.RuleConfigManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 检测规则基类：配置读取(security.detection.&lt;前缀&gt;.*)、计数缓存、得分汇总
 */
public abstract class AbstractDetectionRuleService implements DetectionRuleService {

    @Autowired
    private RuleConfigManager ruleConfigManager;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * CacheManager is an inner, non-static class, so each call reads this rule's redisTemplate at
     * the moment of the call. Creating it in a field initializer, before injection has run,
     * therefore works.
     */
    protected final CacheManager cacheManager = new CacheManager();

    protected abstract String getConfigPrefix();

    protected abstract DetectionContext doDetect(RequestContext context);

    @Override
    public RuleDetectionResult detect(RequestContext context) {
        // Capping at 100 keeps one rule's score at or below 100 however many checks add to it. For
        // example, adds of 60 and 70 give 130, which is reported as 100. A total of 0 or below is
        // reported as no hit.
        DetectionContext dc = doDetect(context);
        int score = Math.min(100, dc.score);
        return RuleDetectionResult.builder()
                .hit(score > 0)
                .score(score)
                .evidence(dc.evidence)
                .description(String.join("; ", dc.reasons))
                .build();
    }

    @Override
    public boolean isEnabled() {
        // A missing key counts as enabled. With prefix "x", this reads "x.enabled".
        return ruleConfigManager.getBoolean(getConfigPrefix() + ".enabled", true);
    }

    @Override
    public int getPriority() {
        // A missing key gives priority 50.
        return ruleConfigManager.getInteger(getConfigPrefix() + ".priority", 50);
    }

    /**
     * Call this for each detection, because score, reasons and evidence accumulate in the context
     * and are never reset.
     */
    protected DetectionContext createDetectionContext() {
        return new DetectionContext();
    }

    /**
     * Combines the prefix and key with a dot, so key "threshold" under prefix "x" reads
     * "x.threshold" and falls back to defaultValue when it is absent.
     */
    protected Integer getConfigValue(String key, Integer defaultValue) {
        return ruleConfigManager.getInteger(getConfigPrefix() + "." + key, defaultValue);
    }

    /**
     * 单条规则一次检测的得分、原因与证据
     */
    public static class DetectionContext {
        private int score;
        private final List<String> reasons = new ArrayList<>();
        /**
         * Keeps insertion order in the result; adding the same key again replaces the earlier
         * value.
         */
        private final Map<String, Object> evidence = new LinkedHashMap<>();

        public void addScore(int value) {
            score += value;
        }

        public void addReason(String reason) {
            reasons.add(reason);
        }

        public void addEvidence(String key, Object value) {
            evidence.put(key, value);
        }
    }

    /**
     * 规则计数缓存(Redis)
     */
    protected class CacheManager {

        /**
         * Redis increments treat a missing key as 0, so a result equal to delta means this call
         * created the key, and only then is the TTL set. With delta 1 and 60 seconds, successive
         * calls return 1 (TTL set), 2, 3 and so on. The key then disappears 60 seconds after the
         * first call, which gives a fixed window that later increments do not extend.
         */
        public Long incrementWithExpire(String key, long delta, long timeout, TimeUnit unit) {
            Long count = redisTemplate.opsForValue().increment(key, delta);
            if (count != null && count == delta) {
                redisTemplate.expire(key, timeout, unit);
            }
            return count;
        }

        public Object get(String key) {
            return redisTemplate.opsForValue().get(key);
        }

        public void delete(String key) {
            redisTemplate.delete(key);
        }

        public void expire(String key, long timeout, TimeUnit unit) {
            redisTemplate.expire(key, timeout, unit);
        }

        public void addToSet(String key, Object value) {
            redisTemplate.opsForSet().add(key, value);
        }

        public Long getSetSize(String key) {
            return redisTemplate.opsForSet().size(key);
        }
    }
}
