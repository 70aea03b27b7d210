package com.garralin.ns.proxy.dto;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 威胁检测结果类
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ThreatDetectionResult {

    /**
     * 是否命中威胁
     */
    private boolean isThreat;

    /**
     * 威胁级别
     */
    private ThreatLevel threatLevel;

    /**
     * 威胁得分
     */
    private Integer threatScore;

    /**
     * 威胁类型
     */
    private List<ThreatType> threatTypes;

    /**
     * 命中的规则详情
     */
    private List<RuleHitDetail> hitDetails;

    /**
     * 建议的处置动作
     */
    private ActionType suggestedAction;

    /**
     * 拦截原因（仅当被拦截时）
     */
    private String blockReason;

    /**
     * 检测时间戳
     */
    private Long detectionTime;

    /**
     * 威胁级别枚举
     */
    public enum ThreatLevel {
        /**
         * Declared from least to most severe, so ordinal() and compareTo() rank severity.
         * Inserting or reordering constants shifts that ranking.
         */
        LOW,       // 低风险
        MEDIUM,    // 中风险
        HIGH,      // 高风险
        CRITICAL   // 严重风险
    }

    /**
     * 威胁类型枚举
     */
    public enum ThreatType {
        /**
         * Renaming a constant changes name(), and valueOf() then fails on names stored earlier.
         */
        SQL_INJECTION,     // SQL注入
        XSS_ATTACK,        // XSS攻击
        RATE_LIMIT_EXCEED, // 频率超限
        DATA_SCRAPING,     // 数据抓取
        PATH_TRAVERSAL,    // 路径遍历
        BRUTE_FORCE,       // 暴力破解
        SENSITIVE_DATA,    // 敏感数据
        ABNORMAL_BEHAVIOR  // 异常行为
    }

    /**
     * 处置动作类型
     */
    public enum ActionType {
        /**
         * Ordinals follow this declaration order, so adding a constant mid-list renumbers those
         * after it.
         */
        ALLOW,            // 允许通过
        CAPTCHA,          // 验证码验证
        RATE_LIMIT,       // 速率限制
        DELAY,            // 延迟响应
        BLOCK_TEMPORARY,  // 临时阻断
        BLOCK_PERMANENT   // 永久阻断
    }
}
