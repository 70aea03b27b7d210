package com.garralin.ns.proxy.dto;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规则检测结果类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RuleDetectionResult {

    /**
     * 是否命中该规则
     */
    private boolean hit;

    /**
     * 规则得分
     */
    private Integer score;

    /**
     * 检测详情（用于日志和告警）
     */
    private Map<String, Object> evidence;

    /**
     * 描述信息
     */
    private String description;
}
