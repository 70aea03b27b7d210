/*
 * Scores one request for abnormal behaviour by adding up points from five checks: hour of access,
 * per-minute request frequency against a baseline, not-found rate, change in URL patterns (only
 * when a user id is present) and change of location. A positive total is a hit, and the total is
 * capped at 100. The state behind the checks lives in Redis: per-minute counters with a cached
 * 24-hour baseline, hourly HyperLogLog keys per user, and per-IP location and change-time keys.
 * Each Redis-backed check catches its own exceptions and adds 0, so one failing check does not
 * stop the others.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;
import com.garralin.ns.proxy.rule.DetectionRuleService;
import com.garralin.ns.proxy.service.BehaviorAnalysisService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.stereotype.Component;

/**
 * 异常行为检测规则服务实现
 * 检测用户异常行为模式，基于行为基线分析
 */
@ConditionalRule("abnormal-behavior")
@Component
public class AbnormalBehaviorRuleServiceImpl implements DetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(AbnormalBehaviorRuleServiceImpl.class);

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Autowired
    private BehaviorAnalysisService behaviorAnalysisService;

    private static final String RULE_CODE = "abnormal-behavior";
    private static final String RULE_ID = "ABNORMAL_BEHAVIOR_01";

    // 可配置参数
    @Value("${security.detection.abnormal-behavior.enabled:false}")
    private Boolean enabled;

    @Value("${security.detection.abnormal-behavior.priority:80}")
    private Integer priority;


    @Value("${security.detection.abnormal-behavior.normal_start_hour:9}")
    private Integer normal_start_hour;

    @Value("${security.detection.abnormal-behavior.normal_end_hour:18}")
    private Integer normal_end_hour;

    @Value("${security.detection.abnormal-behavior.geo_change_threshold:3600000}")
    private Integer geo_change_threshold;

    @Value("${security.detection.abnormal-behavior.pattern_similarity_threshold:0.3}")
    private Double pattern_similarity_threshold;

    @Value("${security.detection.abnormal-behavior.notfound_rate_threshold:0.3}")
    private Double notfound_rate_threshold;

    @Value("${security.detection.abnormal-behavior.new_user_frequency_threshold:30}")
    private Integer new_user_frequency_threshold;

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
        return "异常行为检测规则";
    }

    @Override
    public String getDescription() {
        return "检测用户异常行为，基于行为基线分析";
    }

    @Override
    public int getPriority() {
        // The fallback 60 applies only if injection left the field null; otherwise the @Value
        // default of 80 is used.
        return priority != null ? priority : 60;
    }

    @Override
    public boolean isEnabled() {
        // Same pattern as getPriority: true only if the field is null, while the @Value default is
        // false.
        return enabled != null ? enabled : true;
    }

    @Override
    public RuleDetectionResult detect(RequestContext context) {
        String ip = context.getClientIp();
        String userId = context.getUserId();
        String url = context.getRequestUrl();
        Long timestamp = context.getTimestamp();

        // The caps inside the checks are 40, 25, 30, 40 and 35, so the sum can exceed 100 before
        // the cap below. The frequency check increments the current minute's counter before it
        // computes a baseline, so that minute is already in the baseline scan.
        int score = 0;
        List<String> reasons = new ArrayList<>();
        Map<String, Object> evidence = new HashMap<>();

        // 1. 检查异常访问时间
        score += checkAbnormalTimeAccess(timestamp, reasons, evidence);
        // 2. 检查异常访问频率
        score += checkAccessFrequency(ip, userId, url, timestamp, reasons, evidence);
        // 检查404错误率
        score += checkNotFoundRate(context, ip, userId, reasons, evidence);
        // 3. 检查用户行为模式变化
        if (userId != null) {
            // Pattern keys are built from the user id, so anonymous requests skip this check.
            score += checkBehaviorPatternChange(userId, url, timestamp, reasons, evidence);
        }

        // 4. 检查地理位置异常
        score += checkGeoLocationAnomaly(context, reasons, evidence);

         // 返回检测结果
        if (score > 0) {
            // The same cap is applied to both the log and the result, so they report the same
            // score.
            log.warn("检测到异常行为: score={}, evidence={}, 原因={}",
                    Math.min(score, 100), evidence.toString(), String.join("; ", reasons));

            return RuleDetectionResult.builder()
                    .hit(true)
                    .score(Math.min(score, 100))
                    .evidence(evidence)
                    .description("检测到异常行为: " + String.join("; ", reasons))
                    .build();
        }

        return RuleDetectionResult.builder()
                .hit(false)
                .score(0)
                .build();
    }

    /**
     * 检查异常访问时间
     */
    private int checkAbnormalTimeAccess(Long timestamp, List<String> reasons,
                                        Map<String, Object> evidence) {
        // A missing timestamp adds no time points.
        if (timestamp == null) return 0;

        // 获取访问时间的小时
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the JVM default time zone, so the hour is local server time.
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int normalStartHour = normal_start_hour;
        int normalEndHour = normal_end_hour;

        // 判断是否在正常时间内（包括跨天的情况）
        boolean isNormalTime;
        // Both ends are inclusive. With the defaults 9 and 18, hour 18 counts as normal and hour
        // 19 does not. With start 18 and end 9, hour 20 and hour 3 are normal and hour 12 is not.
        if (normalStartHour > normalEndHour) {
            // 跨天的情况，例如 18:00 - 09:00 (晚上6点到早上9点)
            isNormalTime = (hour >= normalStartHour) || (hour <= normalEndHour);
        } else {
            // 不跨天的情况，例如 09:00 - 18:00
            isNormalTime = (hour >= normalStartHour && hour <= normalEndHour);
        }

        if (!isNormalTime) {
            evidence.put("access_hour", hour);
            evidence.put("normal_hours", String.format("%d:00-%d:00(次日)", normalStartHour, normalEndHour));

            // 判断是否在高风险时段（凌晨2-6点）
            boolean isHighRiskTime = hour >= 2 && hour < 6;

            if (isHighRiskTime) {
                // 凌晨2-6点是高风险时段，给予更高分数
                reasons.add(String.format("高风险时段访问: %d:00", hour));
                return 40;
            } else {
                // 其他非工作时间
                reasons.add(String.format("非工作时间访问: %d:00", hour));
                return 25;
            }
        }

        return 0;
    }

    /**
     * 检查异常访问频率
     */
    private int checkAccessFrequency(String ip, String userId, String url, Long timestamp,
                                     List<String> reasons, Map<String, Object> evidence) {
        // 检查 IP 或用户级别的访问频率
        String key;
        // With a user id the counter follows the user across IPs; without one it is per IP.
        if (userId != null) {
            key = String.format("behavior:frequency:user:%s", userId);
        } else {
            key = String.format("behavior:frequency:ip:%s", ip);
        }

        try {
            // 使用当前分钟作为时间窗口的key
            String windowKey = String.format("%s:%d", key, timestamp / 60000); // 按分钟分桶

            // 增加计数
            Object countObj = redisTemplate.opsForValue().increment(windowKey, 1);
            long count = convertToLong(countObj);

            // 设置过期时间（2分钟）
            if (count == 1) {
                // The TTL is set only when the first increment creates the key, so a bucket lives
                // 120 s from its first hit. As a result, the baseline SCAN sees at most about the
                // last three minute buckets.
                redisTemplate.expire(windowKey, 120, TimeUnit.SECONDS);
            }

            // 获取历史基线频率
            double baseline = getFrequencyBaseline(key);

            // 对于没有基线的新用户，使用默认阈值
            if (baseline == 0) {
                // 使用默认的每分钟访问次数阈值
                double defaultThreshold = new_user_frequency_threshold;

                // With the default threshold of 30: count 60 gives ratio 2.0 and (2.0-1)*10 = 10
                // points, and the cap of 25 is reached at count 105. Count 31 records a reason but
                // scores (int)0.33 = 0.
                if (count > defaultThreshold) {
                    reasons.add(String.format("新用户访问频率过高: 当前%d次/分钟，超过默认阈值%.1f次/分钟",
                            count, defaultThreshold));
                    evidence.put("current_frequency", count);
                    evidence.put("baseline_frequency", "新用户默认阈值");
                    evidence.put("threshold", defaultThreshold);

                    // 计算超出程度
                    double exceedRatio = count / defaultThreshold;
                    return Math.min(25, (int)((exceedRatio - 1) * 10));
                }
                return 0;
            }

            // 对比当前频率与基线
            if (count > baseline * 3) { // 超过基线3倍
                reasons.add(String.format("访问频率异常: 当前%d次/分钟，基线%.1f次/分钟",
                        count, baseline));
                evidence.put("current_frequency", count);
                evidence.put("baseline_frequency", baseline);
                evidence.put("ratio", count / baseline);
                return Math.min(35, (int)((count / baseline - 1) * 10));
            }

        } catch (Exception e) {
            log.error("检查访问频率失败", e);
        }

        return 0;
    }

    /**
     * 获取频率基线（使用SCAN扫描分钟窗口）
     */
    private double getFrequencyBaseline(String key) {
        try {
            // 从Redis获取历史基线数据
            String baselineKey = String.format("%s:baseline", key);
            // A stored numeric baseline is returned as is, so once cached it stays fixed for 24
            // hours and the SCAN below is skipped.
            Object baselineObj = redisTemplate.opsForValue().get(baselineKey);

            if (baselineObj instanceof Number) {
                return ((Number) baselineObj).doubleValue();
            }

            // 如果没有基线数据，计算现有分钟窗口的平均频率
            String pattern = key + ":*";
            double total = 0;
            int count = 0;

            // 使用SCAN扫描匹配的key
            RedisConnection connection = null;
            try {
                // 构建SCAN命令
                ScanOptions options =
                        ScanOptions.scanOptions()
                                .match(pattern)
                                .count(100)
                                .build();

                // 获取所有匹配的key
                connection = redisTemplate.getConnectionFactory().getConnection();
                // SCAN runs on a raw connection taken from the factory; the finally block below
                // returns that connection.
                Cursor<byte[]> cursor = connection.scan(options);

                while (cursor.hasNext()) {
                    // Key bytes are decoded with the platform default charset.
                    String k = new String(cursor.next());
                    // 排除 baseline key
                    if (!k.equals(baselineKey)) {
                        Object value = redisTemplate.opsForValue().get(k);
                        if (value instanceof Number) {
                            total += ((Number) value).doubleValue();
                            count++;
                        }
                    }

                    // 限制最多统计1000个key
                    if (count >= 1000) {
                        log.debug("已扫描1000个key，停止扫描");
                        break;
                    }
                }

                cursor.close();
            } catch (Exception e) {
                log.error("使用SCAN命令扫描key失败，降级使用默认基线", e);
                return 0;
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }

            // A single window is the current one, so it gives no baseline.
            double baseline = count > 1 ? total / count : 0;

            // 缓存基线值
            if (baseline > 0) {
                // Only a positive average is cached, so keys with no usable history are scanned
                // again on the next call.
                redisTemplate.opsForValue().set(baselineKey, baseline, 24, TimeUnit.HOURS);
            }

            return baseline;

        } catch (Exception e) {
            log.error("获取频率基线失败", e);
            // Returning 0 on failure makes the caller apply the new-user default threshold.
            return 0;
        }
    }

    /**
     * 检查404错误率
     */
    private int checkNotFoundRate(RequestContext context, String ip, String userId,
                                  List<String> reasons, Map<String, Object> evidence) {
        try {
            // 使用BehaviorAnalysisService获取404错误率
            double notFoundRate = behaviorAnalysisService.getNotFoundRate(ip);

            // The rate alone is not enough: the IP's counter for the current minute must exist and
            // exceed 10. That minute comes from the system clock, not the request timestamp, as
            // does the not-found key's minute.
            if (notFoundRate > notfound_rate_threshold) {
                // 检查绝对数量
                String notFoundKey = String.format("behavior:notfound:%s:%d", ip,
                        System.currentTimeMillis() / 1000 / 60);
                String totalKey = String.format("behavior:total:%s:%d", ip,
                        System.currentTimeMillis() / 1000 / 60);

                Object notFoundObj = redisTemplate.opsForValue().get(notFoundKey);
                Object totalObj = redisTemplate.opsForValue().get(totalKey);

                // Both counters for the current clock minute must exist; if either is missing, no
                // points are added whatever the rate.
                if (notFoundObj != null && totalObj != null) {
                    long notFoundCount = convertToLong(notFoundObj);
                    long totalCount = convertToLong(totalObj);

                    if (totalCount > 10) { // 超过10个请求
                        reasons.add(String.format("404错误率过高: %.1f%% (阈值: %.1f%%)",
                                notFoundRate * 100, notfound_rate_threshold * 100));
                        evidence.put("notfound_count", notFoundCount);
                        evidence.put("total_count", totalCount);
                        evidence.put("notfound_rate", notFoundRate);
                        evidence.put("threshold", notfound_rate_threshold);
                        // With the default threshold of 0.3: rate 0.5 gives (0.2*100) = 20 points,
                        // and the cap of 30 is reached at rate 0.6. Rate 0.302 records a reason
                        // but scores 0.
                        return Math.min(30, (int)((notFoundRate - notfound_rate_threshold) * 100));
                    }
                }
            }
        } catch (Exception e) {
            log.error("检查404错误率失败", e);
        }
        return 0;
    }

    /**
     * 获取总请求数（使用1分钟窗口）
     */
    private Long getTotalRequestCount(String ip, int seconds) {
        // Increments the IP's counter for the current clock minute, sets the given TTL only when
        // the key is created, and returns the new count, or 0 on a Redis failure.
        String key = String.format("behavior:total:%s:%d", ip,
                System.currentTimeMillis() / 1000 / 60); // 按分钟分桶

        try {
            Object countObj = redisTemplate.opsForValue().increment(key, 1);
            long count = convertToLong(countObj);

            // 设置过期时间
            if (count == 1) {
                redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
            }

            return count;
        } catch (Exception e) {
            log.error("获取总请求数失败", e);
            return 0L;
        }
    }

    /**
     * 检查行为模式变化
     */
    private int checkBehaviorPatternChange(String userId, String url, Long timestamp,
                                           List<String> reasons, Map<String, Object> evidence) {
        String key = String.format("behavior:pattern:%s", userId);

        try {
            // 1. 提取访问模式（将URL模式化）
            String pattern = extractAccessPattern(url);

            // 2. 使用HyperLogLog记录用户行为模式
            long minute = timestamp / 60000; // 按分钟分组
            // minute / 60 is the hour index, so each user gets one HyperLogLog per hour.
            String hllKey = String.format("%s:hll:%d", key, minute / 60); // 按小时存储HyperLogLog

            // 添加到HyperLogLog
            redisTemplate.opsForHyperLogLog().add(hllKey, pattern);
            // expire runs on every call, so each new request pushes the TTL of the current hour's
            // key back to a full 24 hours.
            redisTemplate.expire(hllKey, 86400, TimeUnit.SECONDS); // 24小时过期

            // 3. 获取用户的行为模式（最近24小时）
            Set<String> recentPatterns = getUserBehaviorPatterns(userId, 24);
            // Both sets come from the same SCAN over the user's hourly keys; the 24 and 1
            // arguments are not part of the key pattern.
            Set<String> currentPatterns = getUserBehaviorPatterns(userId, 1);

            // 4. 对比模式
            if (recentPatterns.isEmpty() || currentPatterns.isEmpty()) {
                return 0;
            }

            // 5. 计算模式相似度（Jaccard系数）
            double similarity = calculatePatternSimilarity(recentPatterns, currentPatterns);

            if (similarity < pattern_similarity_threshold) {
                reasons.add(String.format("行为模式突变: 相似度%.2f", similarity));
                evidence.put("pattern_similarity", similarity);
                evidence.put("recent_pattern_count", recentPatterns.size());
                evidence.put("current_pattern_count", currentPatterns.size());
                // With the default threshold of 0.3: similarity 0.1 gives (0.2*100) = 20 points,
                // and similarity 0 gives 30.
                return Math.min(40, (int)((pattern_similarity_threshold - similarity) * 100));
            }

        } catch (Exception e) {
            log.error("检查行为模式变化失败", e);
        }

        return 0;
    }

    /**
     * 提取访问模式
     */
    private String extractAccessPattern(String url) {
        // 将具体ID替换为通用占位符，提取访问模式
        // 例如: /api/user/123 -> /api/user/{id}
        if (url.contains("?")) {
            // Drops the query string, so /api/user/123?x=1 becomes /api/user/123 before ids are
            // replaced.
            url = url.substring(0, url.indexOf("?"));
        }

        // 替换数字ID
        url = url.replaceAll("/\\d+", "/{id}");

        // 替换UUID
        url = url.replaceAll("/[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}",
                "/{uuid}");

        return url;
    }

    /**
     * 获取用户行为模式（从HyperLogLog）
     */
    private Set<String> getUserBehaviorPatterns(String userId, int hours) {
        Set<String> patterns = new HashSet<>();

        // 获取用户的HyperLogLog key模式
        String keyPattern = String.format("behavior:pattern:%s:hll:*", userId);

        RedisConnection connection = null;
        Cursor<byte[]> cursor = null;
        try {
            // 使用SCAN扫描相关的HyperLogLog key
            ScanOptions options =
                    ScanOptions.scanOptions()
                            .match(keyPattern)
                            .count(100)
                            .build();

            connection = redisTemplate.getConnectionFactory().getConnection();
            cursor = connection.scan(options);

            int scannedCount = 0;
            while (cursor.hasNext()) {
                String key = new String(cursor.next());

                // 获取HyperLogLog的估算大小
                Object countObj = redisTemplate.opsForHyperLogLog().size(key);
                long count = convertToLong(countObj);

                if (count > 0) {
                    // 将key的存在表示有行为模式
                    patterns.add(key + ":" + count);
                }

                scannedCount++;
                // At most 100 keys are read per call, so older hourly keys beyond that are left
                // out.
                if (scannedCount >= 100) {
                    break;
                }
            }

            cursor.close();
        } catch (Exception e) {
            log.error("获取用户行为模式失败", e);
        } finally {
            // Closes the cursor only when the normal path did not reach cursor.close(), for
            // example after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (connection != null) {
                connection.close();
            }
        }

        return patterns;
    }

    /**
     * 计算模式相似度（Jaccard系数）
     */
    private double calculatePatternSimilarity(Set<String> set1, Set<String> set2) {
        // Either set being empty gives similarity 0.0.
        if (set1.isEmpty() || set2.isEmpty()) {
            return 0.0;
        }

        Set<String> intersection = new HashSet<>(set1);
        intersection.retainAll(set2);

        Set<String> union = new HashSet<>(set1);
        union.addAll(set2);

        // For example, {a,b,c} and {b,c,d} give 2 shared elements out of 4 in the union, so 0.5.
        return union.isEmpty() ? 0.0 : (double) intersection.size() / union.size();
    }

    /**
     * 检查地理位置异常
     */
    private int checkGeoLocationAnomaly(RequestContext context, List<String> reasons, Map<String, Object> evidence) {
        String ip = context.getClientIp();
        String geoKey = String.format("geo:location:%s", ip);
        try {
            // 获取当前IP的地理位置
            String currentLocation = getGeoLocation(ip);
            // getGeoLocation returns null for any IP outside its listed prefixes, and those IPs
            // add no location points.
            if (currentLocation == null) {
                return 0;
            }
            // 获取历史地理位置
            String historicalLocation = (String) redisTemplate.opsForValue().get(geoKey);
            // A differing stored location scores only if a previous change was recorded within
            // geo_change_threshold milliseconds.
            if (historicalLocation != null && !historicalLocation.equals(currentLocation)) {
                // 检查时间间隔
                long changeTime = System.currentTimeMillis();
                String changeKey = String.format("geo:change:%s", ip);
                Object lastChangeObj = redisTemplate.opsForValue().get(changeKey);

                if (lastChangeObj != null) {
                    long lastChange = convertToLong(lastChangeObj);
                    long timeDiff = changeTime - lastChange;

                    // 如果在阈值时间内地理位置再次变化，可疑
                    if (timeDiff < geo_change_threshold) {
                        reasons.add(String.format("地理位置异常变化: %s -> %s (%.1f小时内)",
                                historicalLocation, currentLocation, timeDiff / 3600000.0));
                        evidence.put("from_location", historicalLocation);
                        evidence.put("to_location", currentLocation);
                        evidence.put("time_diff_hours", timeDiff / 3600000.0);
                        return Math.min(35, (int)((geo_change_threshold - timeDiff) / 360000));
                    }
                }

                // 更新地理位置
                redisTemplate.opsForValue().set(geoKey, currentLocation, 7, TimeUnit.DAYS);
                redisTemplate.opsForValue().set(changeKey, changeTime, 24, TimeUnit.HOURS);
            } else if (historicalLocation == null) {
                // 首次记录地理位置
                redisTemplate.opsForValue().set(geoKey, currentLocation, 7, TimeUnit.DAYS);
            }
        } catch (Exception e) {
            log.error("检查地理位置异常失败", e);
        }
        return 0;
    }

    /**
     * 获取IP地理位置（简化版本）
     */
    private String getGeoLocation(String ip) {
        // 简化为判断是否为内网IP
        if (ip.startsWith("192.168.") || ip.startsWith("10.") || ip.startsWith("172.16.") || ip.equals("127.0.0.1")) {
            return "INTERNAL";
        }
        return null;
    }

    /**
     * 将Redis返回的Object对象转换为long类型
     */
    private long convertToLong(Object obj) {
        // Accepts a Number or a numeric String; null, other types and unparseable strings give 0.
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (NumberFormatException e) {
                log.warn("无法将字符串转换为数字: {}", obj);
                return 0;
            }
        }
        return 0;
    }

}
