/*
 * Scores login requests for brute-force signs and adds points, reasons and evidence to a
 * DetectionContext, using counters held in the inherited cacheManager. doDetect skips every
 * non-login request. For login requests it takes credentials from the request parameters, then
 * from a JSON body, and runs independent checks whose scores add up. In doDetect the IP and
 * username failure counters are only read. They are raised by recordLoginFailure with a 15-minute
 * expiry and cleared by recordLoginSuccess, so callers must report login outcomes for those checks
 * ever to fire. The dictionary check writes as well as reads: each checked request that has both a
 * username and a password adds a digest to a per-IP, per-username set.
 */
package com.garralin.ns.proxy.rule.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.rule.base.AbstractDetectionRuleService;
import com.garralin.ns.proxy.rule.utils.SecurityUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 暴力破解检测规则
 * 
 * 检测规则（仅针对登录请求）：
 * 1. 失败次数检测
 *    - 同一IP登录失败次数 > 阈值（默认10），得分：30-80
 *    - 同一用户名登录失败次数 > 阈值（默认5），得分：20-50
 * 2. 内容安全检测
 *    - 使用常见用户名，得分：15
 *    - 使用常见弱密码，得分：20；密码长度小于6，得分：10
 * 3. 密码字典攻击检测
 *    - 同一IP和用户名尝试的不同密码数 > 阈值（默认5），得分：25-60
 */
@ConditionalRule("brute-force")
@Component
public class BruteForceRuleServiceImpl extends AbstractDetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(BruteForceRuleServiceImpl.class);

    /**
     * 规则编码
     */
    private static final String RULE_CODE = "brute-force";

    /**
     * 规则ID
     */
    private static final String RULE_ID = "BRUTE_FORCE_01";

    /**
     * JSON解析器
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Returns the same string as getRuleCode, and serves as the prefix for the settings read
     * through getConfigValue.
     */
    @Override
    protected String getConfigPrefix() {
        return RULE_CODE;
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
        return "暴力破解检测规则";
    }

    @Override
    public String getDescription() {
        return "检测暴力破解攻击，保护登录接口安全";
    }

    @Override
    protected AbstractDetectionRuleService.DetectionContext doDetect(RequestContext context) {
        // 仅检测登录相关接口
        if (!SecurityUtils.isLoginRequest(context.getRequestUrl(), context.getHttpMethod())) {
            // An empty context carries no score, so this rule adds nothing for other endpoints.
            return createDetectionContext();
        }

        DetectionContext detectionContext = createDetectionContext();

        String ip = context.getClientIp();

        // 从请求参数或JSON请求体中提取用户名和密码
        String username = extractUsername(context);
        // Either value is null when no listed key holds a String, and each check below that needs
        // it is guarded.
        String password = extractPassword(context);

        // 1. 基础检测 - 登录失败次数
        checkIpFailureRate(ip, detectionContext);
        if (username != null) {
            checkUsernameFailureRate(username, detectionContext);
            // 2. 内容安全检测 - 检查使用的用户名
            checkCommonUsername(username, detectionContext);
        }

        // 2. 内容安全检测 - 检查密码强度（弱密码）
        if (password != null) {
            checkWeakPassword(password, detectionContext);
        }

        // 3. 密码字典攻击检测 - 统计尝试的不同密码数量
        if (password != null && username != null) {
            // Both values are needed because the set is keyed by IP and username, and the password
            // is recorded in it.
            checkPasswordDictionary(ip, username, password, detectionContext);
        }

        return detectionContext;
    }

    /**
     * 从请求上下文中提取用户名
     */
    private String extractUsername(RequestContext context) {
        // 首先尝试从URL参数中获取
        Map<String, Object> params = context.getParameters();
        if (params != null) {
            // Keys are tried in list order and the first one with a String value wins, so
            // "username" beats "email" when both are present; non-String values such as numbers
            // are skipped.
            for (String key : Arrays.asList("username", "user", "email", "account", "login", "tokenKey", "appKey")) {
                if (params.containsKey(key) && params.get(key) instanceof String) {
                    return (String) params.get(key);
                }
            }
        }

        // 如果URL参数中没有，尝试从请求体中获取
        return extractFromRequestBody(context.getRequestBody(),
                Arrays.asList("username", "user", "email", "account", "login", "tokenKey", "appKey"));
    }

    /**
     * 从请求上下文中提取密码
     */
    private String extractPassword(RequestContext context) {
        // 首先尝试从URL参数中获取
        Map<String, Object> params = context.getParameters();
        if (params != null) {
            // Same first-String-wins order as for the username, applied to the password key list.
            for (String key : Arrays.asList("password", "pass", "pwd", "secret", "tokenSecret", "appSecret")) {
                if (params.containsKey(key) && params.get(key) instanceof String) {
                    return (String) params.get(key);
                }
            }
        }

        // 如果URL参数中没有，尝试从请求体中获取
        return extractFromRequestBody(context.getRequestBody(),
                Arrays.asList("password", "pass", "pwd", "secret", "tokenSecret", "appSecret"));
    }

    /**
     * 从请求体中提取字段
     */
    private String extractFromRequestBody(String body, List<String> keys) {
        // A null or whitespace-only body returns null without any parsing.
        if (StringUtils.isBlank(body)) {
            return null;
        }

        try {
            // Only top-level keys are searched; a body that is not a JSON object, or any other
            // parse exception, is swallowed below and gives null.
            Map<String, Object> bodyMap = OBJECT_MAPPER.readValue(body, Map.class);
            for (String key : keys) {
                if (bodyMap.containsKey(key) && bodyMap.get(key) instanceof String) {
                    return (String) bodyMap.get(key);
                }
            }
        } catch (Exception e) {
            // 不是JSON格式或解析失败，返回null
        }

        return null;
    }

    /**
     * 检查IP失败率（基础检测）
     */
    private void checkIpFailureRate(String ip, DetectionContext detectionContext) {
        // Same key format that recordLoginFailure increments and recordLoginSuccess deletes.
        String key = String.format("brute_force:ip_failures:%s", ip);
        Integer threshold = getConfigValue("ip_failure_threshold", 10);

        Object failures = cacheManager.get(key);
        // A missing key or a non-Integer stored value counts as zero failures.
        int failureCount = failures instanceof Integer ? (Integer) failures : 0;

        if (failureCount > threshold) {
            // 超过阈值时，得分与失败次数成正比
            int baseScore = 30;
            // Strictly greater than the threshold; with threshold 10, 12 failures score 30 +
            // min(50, 2*10) = 50, and 15 or more reach the cap of 80, while exactly 10 scores
            // nothing.
            int incrementScore = Math.min(50, (failureCount - threshold) * 10);
            int totalScore = baseScore + incrementScore;

            detectionContext.addScore(totalScore);
            detectionContext.addReason(String.format("IP %s 登录失败%d次超过阈值%d", ip, failureCount, threshold));
            detectionContext.addEvidence("ip_failures", failureCount);
            detectionContext.addEvidence("ip_failure_threshold", threshold);
            // 为每个评分项添加唯一的证据字段
            detectionContext.addEvidence("ip_failure_score", totalScore);
        }
    }

    /**
     * 检查用户名失败率（基础检测）
     */
    private void checkUsernameFailureRate(String username, DetectionContext detectionContext) {
        String key = String.format("brute_force:username_failures:%s", username);
        Integer threshold = getConfigValue("username_failure_threshold", 5);

        Object failures = cacheManager.get(key);
        int failureCount = failures instanceof Integer ? (Integer) failures : 0;

        if (failureCount > threshold) {
            // 超过阈值时，得分与失败次数成正比
            int baseScore = 20;
            // With threshold 5, 7 failures score 20 + 2*4 = 28; at 13 failures 8*4 = 32 is capped
            // to 30, so the maximum is 50.
            int incrementScore = Math.min(30, (failureCount - threshold) * 4);
            int totalScore = baseScore + incrementScore;

            detectionContext.addScore(totalScore);
            detectionContext.addReason(String.format("用户名 %s 登录失败%d次超过阈值%d", username, failureCount, threshold));
            detectionContext.addEvidence("username_failures", failureCount);
            detectionContext.addEvidence("username_failure_threshold", threshold);
            // 为每个评分项添加唯一的证据字段
            detectionContext.addEvidence("username_failure_score", totalScore);

        }
    }

    /**
     * 检查密码强度（弱密码）
     */
    private void checkWeakPassword(String password, DetectionContext detectionContext) {
        // 检查常见弱密码
        if (SecurityUtils.WEAK_PASSWORDS.contains(password)) {
            // The weak-list and length checks are independent, so a listed password shorter than 6
            // characters adds 20 + 10 = 30.
            int score = 20;
            detectionContext.addScore(score);
            detectionContext.addReason("使用常见弱密码");
            detectionContext.addEvidence("password_strength", "weak");
            detectionContext.addEvidence("password_length", password.length());
            // 为每个评分项添加唯一的证据字段
            detectionContext.addEvidence("weak_password_score", score);

        }

        // 检查密码长度
        if (password.length() < 6) {
            int score = 10;
            detectionContext.addScore(score);
            detectionContext.addReason("密码长度过短");
            // Both branches put the same password_length value, so writing it twice changes
            // nothing.
            detectionContext.addEvidence("password_length", password.length());
            // 为每个评分项添加唯一的证据字段
            detectionContext.addEvidence("short_password_score", score);

        }
    }

    /**
     * 检查常见用户名
     */
    private void checkCommonUsername(String username, DetectionContext detectionContext) {
        // Only the lower-cased name is looked up, so set entries must be lower-case to match, and
        // "Admin" then matches like "admin".
        if (SecurityUtils.COMMON_USERNAMES.contains(username.toLowerCase())) {
            int score = 15;
            detectionContext.addScore(score);
            detectionContext.addReason("使用常见用户名");
            detectionContext.addEvidence("username_type", "common");
            // 为每个评分项添加唯一的证据字段
            detectionContext.addEvidence("common_username_score", score);

        }
    }

    /**
     * 检查密码字典攻击
     */
    private void checkPasswordDictionary(String ip, String username, String password,
            DetectionContext detectionContext) {
        // The set is per IP and username pair, so one password list spread over many usernames is
        // counted separately for each user.
        String key = String.format("brute_force:password_attempts:%s:%s", ip, username);
        Integer threshold = getConfigValue("password_variety_threshold", 5);

        // 记录密码尝试（仅保存摘要）
        cacheManager.addToSet(key, digestPassword(key, password));
        // The expiry restarts on every attempt, so the set lasts until an hour passes with no
        // checked login for this pair; a repeated password adds the same digest, so only distinct
        // passwords raise the count.
        cacheManager.expire(key, 3600L, TimeUnit.SECONDS); // 1小时过期

        // 获取已尝试密码数量
        Long passwordCount = cacheManager.getSetSize(key);

        // The count already includes the current attempt because it was added first; with
        // threshold 5, the sixth distinct password scores 25 + 5 = 30, and 12 or more reach the
        // cap of 60.
        if (passwordCount > threshold) {
            // 超过阈值时，得分与密码数量成正比
            int baseScore = 25;
            // The cast applies to the Long difference before the multiplication.
            int incrementScore = Math.min(35, (int) (passwordCount - threshold) * 5);
            int totalScore = baseScore + incrementScore;

            detectionContext.addScore(totalScore);
            detectionContext.addReason(String.format("尝试了%d个不同密码", passwordCount));
            detectionContext.addEvidence("password_variety", passwordCount);
            detectionContext.addEvidence("password_variety_threshold", threshold);
            // 为每个评分项添加唯一的证据字段
            detectionContext.addEvidence("password_dictionary_score", totalScore);

        }
    }

    /**
     * 计算密码摘要
     */
    private String digestPassword(String key, String password) {
        try {
            // The cache key, a zero-byte separator, then the password are hashed with SHA-256 and
            // Base64-encoded, so the same password gives different digests for different IP and
            // username pairs.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(key.getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
            return Base64.getEncoder().encodeToString(md.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 记录登录失败
     */
    public void recordLoginFailure(String ip, String username) {
        // 记录IP失败次数
        String ipKey = String.format("brute_force:ip_failures:%s", ip);
        // Uses the same key format that checkIpFailureRate reads; each failure adds 1 and sets a
        // 900-second expiry.
        cacheManager.incrementWithExpire(ipKey, 1L, 900L, TimeUnit.SECONDS); // 15分钟过期

        // 记录用户名失败次数
        if (username != null) {
            String userKey = String.format("brute_force:username_failures:%s", username);
            // Failures with a null username raise only the IP counter.
            cacheManager.incrementWithExpire(userKey, 1L, 900L, TimeUnit.SECONDS); // 15分钟过期
        }

        log.debug("记录登录失败 - IP: {}, 用户名: {}", ip, username);
    }

    /**
     * 记录登录成功，清除失败计数
     */
    public void recordLoginSuccess(String ip, String username) {
        String ipKey = String.format("brute_force:ip_failures:%s", ip);
        // A success deletes the counters instead of decrementing them, so one success clears all
        // earlier failures; the password-attempt set is left in place.
        cacheManager.delete(ipKey);

        if (username != null) {
            String userKey = String.format("brute_force:username_failures:%s", username);
            cacheManager.delete(userKey);
        }

        log.debug("记录登录成功，重置失败计数器 - IP: {}, 用户名: {}", ip, username);
    }
}
