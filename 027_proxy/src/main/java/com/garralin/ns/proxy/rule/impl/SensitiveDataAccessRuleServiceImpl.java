/*
 * Scores requests that touch data-bearing API paths, ask for large result sets, repeatedly hit the
 * same sensitive endpoint, name a different user in an id parameter, or export data often. detect
 * adds up the points from five checks and passes the shared reasons list and evidence map into
 * each. The frequency check runs only for sensitive paths, and the privilege check only when a
 * user id is known. Three of the checks keep per-client counters in Redis, with an expiry set on
 * the first increment, and any positive total is a hit.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;
import com.garralin.ns.proxy.rule.DetectionRuleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 敏感数据访问检测规则实现 - 检测敏感数据访问行为，防止数据泄露
 */
@ConditionalRule("sensitive-data")
@Component
public class SensitiveDataAccessRuleServiceImpl implements DetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(SensitiveDataAccessRuleServiceImpl.class);

    /**
     * Used by the three counter-based checks; a Redis error in any of them is logged and that
     * check contributes 0.
     */
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    private static final String RULE_CODE = "sensitive-data";
    private static final String RULE_ID = "SENSITIVE_DATA_01";

    // 从配置文件读取参数
    @Value("${security.detection.sensitive-data.enabled:false}")
    private Boolean enabled;

    @Value("${security.detection.sensitive-data.priority:65}")
    private Integer priority;

    @Value("${security.detection.sensitive-data.batch_query_threshold:100}")
    private Integer batch_query_threshold;

    @Value("${security.detection.sensitive-data.page_size_threshold:50}")
    private Integer page_size_threshold;

    @Value("${security.detection.sensitive-data.frequency_threshold:20}")
    private Integer frequency_threshold;

    @Value("${security.detection.sensitive-data.privilege_attempt_threshold:3}")
    private Integer privilege_attempt_threshold;

    @Value("${security.detection.sensitive-data.export_threshold:5}")
    private Integer export_threshold;

    // 敏感数据相关API路径
    private static final List<Pattern> SENSITIVE_API_PATTERNS = Arrays.asList(
        // 用户、交易、凭据、权限、配置及日志相关接口
        Pattern.compile("(?i).*/api/.*(user|customer|member|account).*"),
        Pattern.compile("(?i).*/api/.*(order|transaction|payment|bill).*"),
        Pattern.compile("(?i).*/api/.*(password|secret|token|key|credential).*"),
        Pattern.compile("(?i).*/api/.*(admin|manager|root|privilege).*"),
        Pattern.compile("(?i).*/api/.*(config|setting|parameter).*"),
        Pattern.compile("(?i).*/api/.*(log|audit|monitor).*"),

        // 批量操作
        Pattern.compile("(?i).*/api/.*(export|download|batch).*"),
        Pattern.compile("(?i).*/api/.*(delete|remove|truncate|drop).*")
    );

    // 批量查询参数名
    private static final Set<String> BATCH_QUERY_PARAMS = new HashSet<>(Arrays.asList(
        "pageSize", "limit", "size", "count", "rows", "all", "batch",
        "export", "download"
    ));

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
        return "敏感数据访问检测规则";
    }

    @Override
    public String getDescription() {
        return "检测敏感数据访问行为，防止数据泄露";
    }

    @Override
    public int getPriority() {
        return priority != null ? priority : 65;
    }

    @Override
    public boolean isEnabled() {
        // A null field counts as enabled.
        return enabled != null ? enabled : true;
    }

    @Override
    public RuleDetectionResult detect(RequestContext context) {
        String url = context.getRequestUrl();
        String method = context.getHttpMethod();
        String userId = context.getUserId();

        // Points add up across checks; for example, a sensitive GET (30) with limit=300 (+20)
        // scores 50.
        int score = 0;
        List<String> reasons = new ArrayList<>();
        Map<String, Object> evidence = new HashMap<>();

        // 1. 检查是否访问敏感API
        boolean isSensitiveApi = isSensitiveApi(url, method);
        if (isSensitiveApi) {
            score += 30;
            reasons.add("访问敏感数据API");
            evidence.put("api_sensitivity", "high");
        }

        // 2. 检查批量查询
        score += checkBatchQuery(context, reasons, evidence);

        // 3. 检查高频访问
        if (isSensitiveApi) {
            // Gated on isSensitiveApi, so only sensitive paths get a frequency counter in Redis.
            score += checkHighFrequencyAccess(context, reasons, evidence);
        }

        // 4. 检查越权访问（尝试访问其他用户数据）
        if (userId != null) {
            // Skipped when there is no user id, because the check compares the caller's id with
            // ids passed in parameters.
            score += checkPrivilegeEscalation(context, userId, reasons, evidence);
        }

        // 5. 检查数据导出
        score += checkDataExport(context, reasons, evidence);

        if (score > 0) {
            log.warn("检测到敏感数据访问: score={}, evidence={}, 原因={}",
                    score, evidence.toString(), String.join("; ", reasons));

            return RuleDetectionResult.builder()
                    .hit(true)
                    .score(Math.min(score, 100))
                    .evidence(evidence)
                    .description("检测到敏感数据访问: " + String.join("; ", reasons))
                    .build();
        }

        return RuleDetectionResult.builder()
                .hit(false)
                .score(0)
                .build();
    }

    /**
     * 检查是否是敏感API
     */
    private boolean isSensitiveApi(String url, String method) {
        // 只检查GET、POST和DELETE请求
        if (!"GET".equals(method) && !"POST".equals(method) && !"DELETE".equals(method)) {
            // Any other method, such as PUT or PATCH, is never treated as sensitive, whatever the
            // path.
            return false;
        }

        for (Pattern pattern : SENSITIVE_API_PATTERNS) {
            // Each pattern is case-insensitive and wrapped in '.*', so find succeeds whenever
            // '/api/' is followed anywhere later by one of the words, even inside a longer word,
            // as in '/api/keyboard'.
            if (pattern.matcher(url).find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查批量查询
     */
    private int checkBatchQuery(RequestContext context, List<String> reasons, Map<String, Object> evidence) {
        Map<String, Object> params = context.getParameters();
        if (params == null) {
            return 0;
        }

        int score = 0;

        // 检查批量查询参数
        for (String param : BATCH_QUERY_PARAMS) {
            // Every listed name that is present is scored separately, so limit and size together
            // can add twice. Values are parsed from toString, so a String[] value fails to parse
            // and is skipped.
            if (params.containsKey(param)) {
                Object value = params.get(param);
                try {
                    int intValue = Integer.parseInt(value.toString());
                    if (intValue > batch_query_threshold) {
                        reasons.add(String.format("批量查询数量过大: %s=%d", param, intValue));
                        evidence.put("batch_param", param);
                        evidence.put("batch_value", intValue);
                        evidence.put("batch_threshold", batch_query_threshold);
                        // 根据数量计算风险分数
                        int extraScore = Math.min(25, (intValue - batch_query_threshold) / 10);
                        score += extraScore;
                    }
                } catch (NumberFormatException e) {
                    // 不是数字参数，忽略
                }
            }
        }

        // 检查分页大小
        if (params.containsKey("page") && params.containsKey("pageSize")) {
            try {
                int pageSize = Integer.parseInt(params.get("pageSize").toString());
                if (pageSize > page_size_threshold) {
                    reasons.add(String.format("分页大小过大: pageSize=%d", pageSize));
                    evidence.put("page_size", pageSize);
                    score += 15;
                }
            } catch (NumberFormatException e) {
                // 不是数字参数，忽略
            }
        }

        return score;
    }

    /**
     * 检查高频访问
     */
    private int checkHighFrequencyAccess(RequestContext context, List<String> reasons, Map<String, Object> evidence) {
        // The counter key is per client IP and per URL shape from getApiPattern, so '/api/user/1'
        // and '/api/user/2' share one counter.
        String key = String.format("sensitive_access:%s:%s",
                context.getClientIp(), getApiPattern(context.getRequestUrl()));

        try {
            // 使用Redis记录访问次数
            Long count = redisTemplate.opsForValue().increment(key, 1);
            // The expiry is set only on the first increment, so the five-minute window starts at
            // the first hit and later hits do not extend it.
            if (count == 1) {
                redisTemplate.expire(key, 300, TimeUnit.SECONDS); // 5分钟
            }

            if (count > frequency_threshold) {
                reasons.add(String.format("高频访问敏感接口: %d次/5分钟", count));
                evidence.put("access_frequency", count);
                evidence.put("frequency_threshold", frequency_threshold);
                // With threshold 20, a count of 25 scores 15, and 30 or more reaches the cap of
                // 30.
                return Math.min(30, (int)(count - frequency_threshold) * 3);
            }
        } catch (Exception e) {
            log.error("检查高频访问失败", e);
        }

        return 0;
    }

    /**
     * 检查越权访问
     */
    private int checkPrivilegeEscalation(RequestContext context, String currentUserId,
                                          List<String> reasons, Map<String, Object> evidence) {
        Map<String, Object> params = context.getParameters();
        if (params == null) {
            return 0;
        }

        // 检查是否在参数中指定了其他用户ID
        List<String> userIdParams = Arrays.asList("userId", "user_id", "ownerId", "owner_id", "customerId");

        for (String param : userIdParams) {
            if (params.containsKey(param)) {
                // Each listed parameter whose value differs from the caller's id increments the
                // same counter, so one request naming two other ids counts twice. The method
                // returns on the first increment that exceeds the threshold.
                String targetUserId = params.get(param).toString();
                if (!currentUserId.equals(targetUserId)) {
                    // 尝试访问其他用户数据
                    String key = String.format("privilege_attempt:%s:%s", context.getClientIp(), currentUserId);

                    try {
                        Long count = redisTemplate.opsForValue().increment(key, 1);
                        if (count == 1) {
                            redisTemplate.expire(key, 3600, TimeUnit.SECONDS); // 1小时
                        }

                        if (count > privilege_attempt_threshold) {
                            reasons.add(String.format("越权访问尝试: 尝试访问用户%s的数据", targetUserId));
                            evidence.put("target_user_id", targetUserId);
                            evidence.put("privilege_attempts", count);
                            // With threshold 3, the fourth attempt within the hour scores 10, the
                            // fifth 20, the sixth 30, and the seventh onward the cap of 35.
                            return Math.min(35, (int)(count - privilege_attempt_threshold) * 10);
                        }
                    } catch (Exception e) {
                        log.error("检查越权访问失败", e);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * 检查数据导出
     */
    private int checkDataExport(RequestContext context, List<String> reasons, Map<String, Object> evidence) {
        // Export is detected by a substring in the lowercased URL or by an export or download
        // parameter key, independent of the sensitive-path check.
        String url = context.getRequestUrl().toLowerCase();
        Map<String, Object> params = context.getParameters();

        // 检查导出/下载操作
        if (url.contains("export") || url.contains("download") ||
                (params != null && (params.containsKey("export") || params.containsKey("download")))) {

            // One counter per client IP covers all export endpoints and expires an hour after its
            // first increment.
            String key = String.format("data_export:%s", context.getClientIp());

            try {
                Long count = redisTemplate.opsForValue().increment(key, 1);
                if (count == 1) {
                    redisTemplate.expire(key, 3600, TimeUnit.SECONDS); // 1小时
                }

                if (count > export_threshold) {
                    reasons.add(String.format("频繁数据导出: %d次/小时", count));
                    evidence.put("export_count", count);
                    evidence.put("export_threshold", export_threshold);
                    // With threshold 5, the sixth export in the hour scores 5, the seventh 10, and
                    // the tenth onward the cap of 25.
                    return Math.min(25, (int)(count - export_threshold) * 5);
                }
            } catch (Exception e) {
                log.error("检查数据导出失败", e);
            }
        }

        return 0;
    }

    /**
     * 获取API模式（用于缓存key）
     */
    private String getApiPattern(String url) {
        // 移除ID等动态参数，提取API模式
        String pattern = url.replaceAll("/\\d+", "/{id}");
        // For example, '/api/order/42' becomes '/api/order/{id}', and
        // '/api/user/abcdef12-3456-7890-abcd-ef1234567890' becomes '/api/user/{uuid}'.
        pattern = pattern.replaceAll("/[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", "/{uuid}");
        return pattern;
    }
}
