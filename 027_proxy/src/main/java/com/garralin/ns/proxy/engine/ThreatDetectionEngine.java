/*
 * Runs a request context through the enabled detection rules, adds up the scores of the rules that
 * hit, and turns that total into a threat level, a suggested action, threat types and a block
 * reason. init, run once as a PostConstruct hook, builds enabledRules from the injected rules,
 * which detect then reads on every call. If security is switched off or no rule beans exist,
 * enabledRules stays null and detect returns a non-threat LOW result without calling any rule.
 */
package com.garralin.ns.proxy.engine;

import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;
import com.garralin.ns.proxy.dto.RuleHitDetail;
import com.garralin.ns.proxy.dto.ThreatDetectionResult;
import com.garralin.ns.proxy.rule.DetectionRuleService;
import com.garralin.ns.proxy.service.BlacklistService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 威胁检测引擎
 * 执行具体的威胁检测规则
 */
@Component
public class ThreatDetectionEngine {

    private static final Logger log = LoggerFactory.getLogger(ThreatDetectionEngine.class);
    
    /**
     * Optional injection: the list is null when no DetectionRuleService bean exists, and init
     * checks for that case.
     */
    @Autowired(required = false)
    private List<DetectionRuleService> detectionRules;
    @Autowired
    private BlacklistService blacklistService;
    
    /**
     * Stays null when security is disabled or no rules were injected, and detect treats null as
     * pass-through.
     */
    private List<DetectionRuleService> enabledRules;
    
    /**
     * 是否启用安全检测
     */
    @Value("${security.enabled:true}")
    private boolean securityEnabled;
    
    @PostConstruct
    public void init() {
        // Keeps only rules whose isEnabled is true and sorts them by descending priority, so for
        // priorities 10 and 50 the rule with 50 runs first in detect.
        if (securityEnabled && detectionRules != null) {
            // 按优先级排序并过滤启用的规则
            enabledRules = detectionRules.stream()
                    .filter(DetectionRuleService::isEnabled)
                    .sorted((r1, r2) -> Integer.compare(r2.getPriority(), r1.getPriority()))
                    .collect(Collectors.toList());
            
            log.info("启用的安全规则: {}", 
                    enabledRules.stream()
                            .map(r -> r.getRuleName() + "(" + r.getPriority() + ")")
                            .collect(Collectors.toList()));
        } else {
            // Logged in both cases: security switched off, or no rule beans present.
            log.error("未启用任何安全检测规则！");
        }
    }
    
    /**
     * 执行威胁检测
     *
     * @param context 请求上下文
     * @return 检测结果
     */
    public ThreatDetectionResult detect(RequestContext context) {
        List<RuleHitDetail> hitDetails = new ArrayList<>();
        int totalScore = 0;
        boolean isThreat = false;
        
        // Pass-through result with no hit details, threat types or action set.
        if (!securityEnabled || enabledRules == null) {
            // 如果未启用安全检测，直接放行
            return ThreatDetectionResult.builder()
                    .isThreat(false)
                    .threatLevel(ThreatDetectionResult.ThreatLevel.LOW)
                    .threatScore(0)
                    .detectionTime(System.currentTimeMillis())
                    .build();
        }
        
        // 遍历所有启用的规则进行检测
        for (DetectionRuleService rule : enabledRules) {
            // Rules run in priority order, and each must return a non-null result because isHit is
            // called on it directly.
            RuleDetectionResult ruleResult = rule.detect(context);
            
            if (ruleResult.isHit()) {
                isThreat = true;
                // The sum is not capped here, so determineThreatLevel sees the raw total; for
                // example, hits of 70 and 50 give 120.
                totalScore += ruleResult.getScore();
                
                // 记录命中详情
                RuleHitDetail hitDetail = RuleHitDetail.builder()
                        .ruleId(rule.getRuleId())
                        .ruleName(rule.getRuleName())
                        .description(ruleResult.getDescription())
                        .score(ruleResult.getScore())
                        .evidence(ruleResult.getEvidence())
                        .build();
                
                hitDetails.add(hitDetail);
                
                // 对于高风险攻击，立即终止检测
                if (ruleResult.getScore() >= 90) {
                    // Ends the loop at the first hit scoring 90 or more, so lower-priority rules
                    // are never evaluated; for example, hits of 95 then 30 stop after 95, and the
                    // total is 95.
                    break; // 发现严重威胁，停止后续检测
                }
            }
        }
        
        // 确定威胁等级和处理策略
        if (isThreat) {
            // Works from the uncapped total, so the level and the action come from the raw sum,
            // not from the reported score.
            ThreatDetectionResult.ThreatLevel threatLevel = determineThreatLevel(totalScore);
            ThreatDetectionResult.ActionType action = determineAction(threatLevel, hitDetails);
            List<ThreatDetectionResult.ThreatType> threatTypes = extractThreatTypes(hitDetails);
            
            // The reported score is capped at 100, so the 120 example is reported as 100.
            return ThreatDetectionResult.builder()
                    .isThreat(true)
                    .threatLevel(threatLevel)
                    .threatScore(Math.min(totalScore, 100))
                    .threatTypes(threatTypes)
                    .hitDetails(hitDetails)
                    .suggestedAction(action)
                    .blockReason(generateBlockReason(hitDetails))
                    .detectionTime(System.currentTimeMillis())
                    .build();
        }
        
        // Reached when the loop ended with no rule hit.
        return ThreatDetectionResult.builder()
                .isThreat(false)
                .threatLevel(ThreatDetectionResult.ThreatLevel.LOW)
                .threatScore(0)
                .detectionTime(System.currentTimeMillis())
                .build();
    }
    
    /**
     * 根据总分确定威胁等级
     *
     * @param totalScore 总分
     * @return 威胁等级
     */
    private ThreatDetectionResult.ThreatLevel determineThreatLevel(int totalScore) {
        // The thresholds are checked from the top down, so 55 gives MEDIUM and 30 gives LOW; a
        // single hit below 40 is still a threat, but it maps to LOW and therefore to ALLOW.
        if (totalScore >= 80) {
            return ThreatDetectionResult.ThreatLevel.CRITICAL;
        } else if (totalScore >= 60) {
            return ThreatDetectionResult.ThreatLevel.HIGH;
        } else if (totalScore >= 40) {
            return ThreatDetectionResult.ThreatLevel.MEDIUM;
        } else {
            return ThreatDetectionResult.ThreatLevel.LOW;
        }
    }
    
    /**
     * 方法说明: 确定处理动作
     *
     * @param level       威胁等级
     * @param hitDetails  命中详情
     * @return {@link ThreatDetectionResult.ActionType }
     */
    private ThreatDetectionResult.ActionType determineAction(
            ThreatDetectionResult.ThreatLevel level, 
            List<RuleHitDetail> hitDetails) {
        // 检查是否有特别严重的攻击（分数>=100）
        boolean hasCriticalAttack = hitDetails.stream()
                .anyMatch(detail -> detail.getScore() >= 100);
        
        // A single hit scoring 100 or more forces a permanent block whatever the level. Several
        // smaller hits summing to 100 do not.
        if (hasCriticalAttack) {
            return ThreatDetectionResult.ActionType.BLOCK_PERMANENT;
        }
        
        // 根据威胁等级确定动作
        switch (level) {
            // CRITICAL and HIGH both lead to a temporary block.
            case CRITICAL:
                return ThreatDetectionResult.ActionType.BLOCK_TEMPORARY;
            case HIGH:
                return ThreatDetectionResult.ActionType.BLOCK_TEMPORARY;
            case MEDIUM:
                return ThreatDetectionResult.ActionType.RATE_LIMIT;
            case LOW:
            // LOW and any unlisted level result in ALLOW.
            default:
                return ThreatDetectionResult.ActionType.ALLOW;
        }
    }
    
    /**
     * 方法说明: 提取威胁类型
     *
     * @param hitDetails 命中详情
     * @return {@link List }
     */
    private List<ThreatDetectionResult.ThreatType> extractThreatTypes(List<RuleHitDetail> hitDetails) {
        // The set removes duplicates when several hits map to one type, and HashSet means the
        // returned list need not follow hit order.
        Set<ThreatDetectionResult.ThreatType> threatTypes = new HashSet<>();
        
        for (RuleHitDetail detail : hitDetails) {
            // The ruleId is matched by substring in a fixed order and the first match wins, so an
            // id containing both SQL_INJECTION and RATE_LIMIT maps only to SQL_INJECTION. XSS must
            // be a prefix, and a null id throws.
            String ruleId = detail.getRuleId();
            
            // 根据规则ID映射威胁类型
            if (ruleId.contains("SQL_INJECTION")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.SQL_INJECTION);
            } else if (ruleId.contains("RATE_LIMIT")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.RATE_LIMIT_EXCEED);
            } else if (ruleId.contains("CRAWLER")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.DATA_SCRAPING);
            } else if (ruleId.startsWith("XSS")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.XSS_ATTACK);
            } else if (ruleId.contains("PATH_TRAVERSAL")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.PATH_TRAVERSAL);
            } else if (ruleId.contains("BRUTE_FORCE")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.BRUTE_FORCE);
            } else if (ruleId.contains("SENSITIVE_DATA")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.SENSITIVE_DATA);
            } else if (ruleId.contains("ABNORMAL_BEHAVIOR")) {
                threatTypes.add(ThreatDetectionResult.ThreatType.ABNORMAL_BEHAVIOR);
            } else {
                // Any id that matches none of the patterns is counted as ABNORMAL_BEHAVIOR.
                threatTypes.add(ThreatDetectionResult.ThreatType.ABNORMAL_BEHAVIOR);
            }
        }
        
        return new ArrayList<>(threatTypes);
    }
    
    /**
     * 方法说明: 生成拦截原因
     *
     * @param hitDetails 命中详情
     * @return {@link String }
     */
    private String generateBlockReason(List<RuleHitDetail> hitDetails) {
        // Descriptions are joined in hit order, which is priority order; for example, hits
        // described as "A" and "B" give "A; B".
        return hitDetails.stream()
                .map(RuleHitDetail::getDescription)
                .collect(Collectors.joining("; "));
    }
}
