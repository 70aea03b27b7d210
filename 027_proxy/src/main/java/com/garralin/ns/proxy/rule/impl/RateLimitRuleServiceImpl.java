/*
 * Scores a request by how many requests its client IP, and all clients together, have made in the
 * current fixed time window. The counters are kept through the cacheManager inherited from the
 * base class. doDetect runs the per-IP check and then the global check on one DetectionContext, so
 * scores, reasons and evidence from both add up there. Window length and thresholds come from
 * getConfigValue under the 'rate-limit' prefix.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.rule.base.AbstractDetectionRuleService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 频率限制检测规则实现 - 检测单位时间内的请求频率是否超过阈值
 *
 * 使用统一的基类实现
 */
@ConditionalRule("rate-limit")
@Component
public class RateLimitRuleServiceImpl extends AbstractDetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(RateLimitRuleServiceImpl.class);

    private static final String RULE_ID = "RATE_LIMIT_01";
    private static final String RULE_CODE = "rate-limit";

    @Override
    protected String getConfigPrefix() {
        // The prefix under which getConfigValue looks up window, ip-threshold and
        // global-threshold.
        return "rate-limit";
    }

    @Override
    public String getRuleCode() {
        return RULE_CODE;
    }

    @Override
    public String getRuleId() {
        return RULE_ID;
    }

    @Override
    public String getRuleName() {
        return "频率限制检测规则";
    }

    @Override
    public String getDescription() {
        return "检测单位时间内的请求频率是否超过阈值";
    }

    @Override
    protected DetectionContext doDetect(RequestContext context) {
        DetectionContext detectionContext = createDetectionContext();

        String ip = context.getClientIp();

        // 检查IP频率限制
        checkIpRateLimit(ip, detectionContext);

        // 检查全局请求频率
        checkGlobalRateLimit(detectionContext);

        return detectionContext;
    }

    /**
     * 检查IP频率限制
     */
    private void checkIpRateLimit(String ip, DetectionContext detectionContext) {
        // 从配置文件读取参数
        Integer windowSeconds = getConfigValue("window", 60);
        // The window index in the key is epoch seconds divided by the window length. With 60
        // seconds, every request in the same clock-aligned minute shares one counter, and the next
        // minute starts a fresh key.
        Integer threshold = getConfigValue("ip-threshold", 100);

        // 生成时间窗口key
        String key = String.format("rate_limit:%s:%s", ip,
                System.currentTimeMillis() / 1000 / windowSeconds);

        // 使用统一的缓存管理器增加计数
        Long count = cacheManager.incrementWithExpire(key, 1, windowSeconds, TimeUnit.SECONDS);

        if (count > threshold) {
            // 计算超过阈值的程度
            int score = Math.min(100, (int)((count - threshold) * 100.0 / threshold));
            detectionContext.addScore(score);
            detectionContext.addReason(
                String.format("IP %s 在 %d 秒内请求 %d 次，超过阈值 %d",
                    ip, windowSeconds, count, threshold)
            );
            detectionContext.addEvidence("request_count", count);
            detectionContext.addEvidence("threshold", threshold);
            detectionContext.addEvidence("window_seconds", windowSeconds);
        }
    }

    /**
     * 检查全局频率限制
     */
    private void checkGlobalRateLimit(DetectionContext detectionContext) {
        // 从配置文件读取全局参数
        Integer ipThreshold = getConfigValue("global-threshold", 200);

        // 使用分钟级别的全局计数
        String globalKey = String.format("rate_limit:global:%d",
                System.currentTimeMillis() / 1000 / 60);

        // One counter per clock minute, shared by all IPs and independent of the configured per-IP
        // window.
        Long globalCount = cacheManager.incrementWithExpire(globalKey, 1, 60, TimeUnit.SECONDS);

        if (globalCount > ipThreshold) {
            // Adds a flat 40 however far the global count exceeds its threshold.
            detectionContext.addScore(40);
            detectionContext.addReason(
                String.format("全局请求频率过高: %d 次/分钟，超过阈值 %d",
                    globalCount, ipThreshold)
            );
            detectionContext.addEvidence("global_request_count", globalCount);
            detectionContext.addEvidence("global_threshold", ipThreshold);
        }
    }
}
