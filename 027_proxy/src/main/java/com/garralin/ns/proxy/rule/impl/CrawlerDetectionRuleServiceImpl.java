/*
 * Scores a request for signs of automated clients by adding up independent checks: User-Agent
 * tokens, a Redis counter per IP and URL shape, header and response-time heuristics on data
 * endpoints, and timing uniformity read from a Redis sorted set of timestamps. Any positive total
 * is a hit, capped at 100. Settings come from Spring properties with defaults, and the rule is off
 * unless its enabled property is set. Redis errors in the counter and timing checks are caught,
 * logged, and score zero.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;
import com.garralin.ns.proxy.rule.DetectionRuleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 爬虫行为检测规则
 */
@ConditionalRule("crawler")
@Component
public class CrawlerDetectionRuleServiceImpl implements DetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(CrawlerDetectionRuleServiceImpl.class);
    
    /**
     * Holds the per-IP counters and timestamp sets this rule reads; no per-request state is kept
     * in instance fields.
     */
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    
    /**
     * 规则ID
     */
    private static final String RULE_ID = "CRAWLER_DETECTION_01";
    
    /**
     * 规则名称
     */
    private static final String RULE_NAME = "爬虫行为检测规则";
    
    /**
     * 是否启用
     */
    @Value("${security.detection.crawler.enabled:false}")
    private Boolean enabled;

    /**
     * 优先级
     */
    @Value("${security.detection.crawler.priority:70}")
    private Integer priority;

    /**
     * 时间窗口
     */
    @Value("${security.detection.rate-limit.window:300}")
    private Integer windowSeconds;

    /**
     * 阈值
     */
    @Value("${security.detection.crawler.threshold:1000}")
    private Integer threshold;

    
    /**
     * 爬虫User-Agent模式
     */
    private static final List<Pattern> CRAWLER_PATTERNS = Arrays.asList(
            Pattern.compile("(?i)bot"),
            Pattern.compile("(?i)crawler"),
            Pattern.compile("(?i)spider"),
            Pattern.compile("(?i)scraper"),
            Pattern.compile("(?i)curl"),
            Pattern.compile("(?i)wget"),
            Pattern.compile("(?i)python"),
            Pattern.compile("(?i)java"),
            Pattern.compile("(?i)httpclient"),
            Pattern.compile("(?i)apache-httpclient"),
            Pattern.compile("(?i)postman"),
            Pattern.compile("(?i)go-http-client"),
            Pattern.compile("(?i)node-fetch")
    );
    
    /**
     * 正常浏览器模式
     */
    private static final List<Pattern> BROWSER_PATTERNS = Arrays.asList(
            Pattern.compile("(?i)mozilla"),
            Pattern.compile("(?i)chrome"),
            Pattern.compile("(?i)safari"),
            Pattern.compile("(?i)firefox"),
            Pattern.compile("(?i)edge"),
            Pattern.compile("(?i)opera"),
            Pattern.compile("(?i)msie")
    );
    
    @Override
    public String getRuleCode() {
        return null;
    }

    @Override
    public String getRuleId() {
        return RULE_ID;
    }
    
    @Override
    public String getRuleName() {
        return RULE_NAME;
    }
    
    @Override
    public String getDescription() {
        return "检测爬虫和数据采集行为";
    }
    
    @Override
    public int getPriority() {
        // Falls back to 70 when the property was not injected.
        return priority != null ? priority : 70;
    }
    
    @Override
    public boolean isEnabled() {
        // The rule stays off unless the property is explicitly true.
        return enabled != null ? enabled : false;
    }
    
    @Override
    public RuleDetectionResult detect(RequestContext context) {
        String userAgent = context.getUserAgent();
        int score = 0;
        Map<String, Object> evidence = new HashMap<>();
        List<String> reasons = new ArrayList<>();
        
        if (!StringUtils.isBlank(userAgent)) {
            // 1. 检查User-Agent
            boolean isCrawlerAgent = false;
            boolean isBrowserAgent = false;
            
            // 检查是否包含爬虫特征
            for (Pattern pattern : CRAWLER_PATTERNS) {
                // find() matches anywhere in the string, so "bot" also matches a longer word that
                // contains it.
                if (pattern.matcher(userAgent).find()) {
                    isCrawlerAgent = true;
                    break;
                }
            }
            
            // 检查是否包含浏览器特征
            for (Pattern pattern : BROWSER_PATTERNS) {
                if (pattern.matcher(userAgent).find()) {
                    isBrowserAgent = true;
                    break;
                }
            }
            
            // A browser token overrides a crawler token, so a User-Agent containing both "bot" and
            // "Mozilla" scores nothing here.
            if (isCrawlerAgent && !isBrowserAgent) {
                score += 40;
                reasons.add("疑似爬虫User-Agent: " + userAgent);
                evidence.put("user_agent", userAgent);
            }
            
            
        } else {
            // 没有User-Agent
            score += 30;
            // A null or blank User-Agent adds 30 but records no evidence entry.
            reasons.add("User-Agent为空");
        }
        
        // 2. 检查访问模式
        int patternScore = checkAccessPattern(context, evidence, reasons);
        // The pattern check increments its Redis counter on every call, including requests that
        // end up scoring zero.
        score += patternScore;
        
        // 3. 检查是否在访问数据接口
        int dataScore = checkDataScrapingBehavior(context, evidence, reasons);
        score += dataScore;
        
        // 4. 检查请求时间间隔（快速爬取）
        if (isRequestIntervalTooUniform(context)) {
            score += 25;
            reasons.add("请求时间间隔过于均匀，疑似自动化脚本");
        }
        
        // The raw total can exceed 100 (for example 40 + 30 + 20 + 25 = 115), so both the log and
        // the result use the capped value.
        if (score > 0) {
            log.warn("爬虫检测: score={}, evidence={}, 原因={}", 
                Math.min(score, 100), evidence.toString(), String.join("; ", reasons));
            
            return RuleDetectionResult.builder()
                    .hit(true)
                    .score(Math.min(score, 100))
                    .evidence(evidence)
                    .description("爬虫检测: " + String.join("; ", reasons))
                    .build();
        }
        
        // A miss carries no evidence or description.
        return RuleDetectionResult.builder()
                .hit(false)
                .score(0)
                .build();
    }
    
    /**
     * 检查访问模式
     */
    private int checkAccessPattern(RequestContext context, Map<String, Object> evidence, List<String> reasons) {
        String ip = context.getClientIp();
        String url = context.getRequestUrl();
        
        // 使用Redis记录访问模式
        String key = String.format("access_pattern:%s:%s", ip, url.replaceAll("\\d+", "{id}"));
        
        try {
            Long count = redisTemplate.opsForValue().increment(key, 1L);
            if (count == 1) {
                // The expiry is set only when the counter is created, so the window is fixed from
                // the first request rather than sliding; its length comes from the rate-limit
                // window property.
                redisTemplate.expire(key, windowSeconds, TimeUnit.SECONDS);
            }

            // With the default of 1000, the 1001st request in a window and every later one score
            // 30 until the key expires.
            if (count > threshold) {
                evidence.put("pattern_access_count", count);
                reasons.add(String.format("相同模式URL访问%d次", count));
                return 30;
            }
            
        } catch (Exception e) {
            log.error("检查访问模式失败", e);
        }
        
        return 0;
    }
    
    /**
     * 检查数据爬取行为
     */
    private int checkDataScrapingBehavior(RequestContext context, Map<String, Object> evidence, List<String> reasons) {
        String url = context.getRequestUrl();
        
        // 检查是否在访问常见的数据接口
        if (url.matches("(?i).*/api/.*/(list|query|search|detail|info|data).*")) {
            // 检查请求头
            Map<String, String> headers = context.getHeaders();
            if (headers != null) {
                // 缺少典型的浏览器请求头
                if (!headers.containsKey("Accept") || 
                    !headers.get("Accept").contains("application/json")) {
                    // A missing Accept header, or one without application/json, scores 20 and
                    // returns at once, skipping the response-time check; accept_header evidence is
                    // null when the header is absent.
                    reasons.add("数据接口但未请求JSON格式");
                    evidence.put("accept_header", headers.get("Accept"));
                    return 20;
                }
            }
            
            // 检查响应时间（爬虫通常更快）
            if (context.getResponseTime() != null && context.getResponseTime() < 50) {
                // Reached only when headers is null or Accept names JSON; a response time under 50
                // ms scores 10.
                reasons.add("数据接口响应时间异常短: " + context.getResponseTime() + "ms");
                evidence.put("response_time", context.getResponseTime());
                return 10;
            }
        }
        
        return 0;
    }
    
    /**
     * 检查请求时间间隔是否过于均匀
     */
    private boolean isRequestIntervalTooUniform(RequestContext ctx) {

        final String ip = ctx.getClientIp();
        final String key = "req:timestamps:" + ip;

        long now = System.currentTimeMillis();
        try {
            // 取最近 60 秒内的时间戳
            Set<Object> timestampsObj = redisTemplate.opsForZSet()
                .rangeByScore(key, now - 60_000, now);
            // Members, not scores, are read as times, in the ascending score order returned by the
            // range query.
            if (timestampsObj == null || timestampsObj.isEmpty()) return false;

            // 转换为 Long 列表
            List<Long> times = new ArrayList<>();
            for (Object obj : timestampsObj) {
                if (obj instanceof String) {
                    // A non-numeric String makes parseLong throw, which the catch below turns into
                    // false; members that are neither String nor Number are skipped.
                    times.add(Long.parseLong((String) obj));
                } else if (obj instanceof Number) {
                    times.add(((Number) obj).longValue());
                }
            }

            List<Long> intervals = new ArrayList<>();
            for (int i = 1; i < times.size(); i++) {
                intervals.add(times.get(i) - times.get(i - 1));
            }

            if (intervals.size() < 2) return false;

            double stdDev = calculateStandardDeviation(intervals);
            // For intervals of 1000, 1000 and 1100 ms, the mean is 1033.3, the variance 2222.2 and
            // the deviation about 47 ms, so the requests count as uniform. With fewer than three
            // timestamps the result is false.
            return stdDev < 100;   // 间隔标准差小于 100 毫秒
        } catch (Exception e) {
            log.debug("请求间隔检测失败", e);
            // Any Redis or parse failure adds no score rather than failing detection.
            return false;
        }
    }

    
    /**
     * 计算标准差
     */
    private double calculateStandardDeviation(List<Long> values) {
        // An empty or single-value list gives 0.
        if (values.size() <= 1) return 0.0;

        // 用 long → double 计算均值
        double mean = values.stream()
                            .mapToLong(Long::longValue)
                            .average()
                            .orElse(0.0);

        // Population variance: squared deviations are averaged over the count n, not n minus 1.
        double variance = values.stream()
                                .mapToDouble(v -> (v - mean) * (v - mean))
                                .average()
                                .orElse(0.0);

        return Math.sqrt(variance);
    }

}
