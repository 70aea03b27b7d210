/*
 * Contract for one request-scoring rule. detect turns a RequestContext into a RuleDetectionResult,
 * and the other methods report whether the rule runs, its priority and its identifiers.
 */
package com.garralin.ns.proxy.rule;

import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;

/**
 * 安全检测规则
 */
public interface DetectionRuleService {

    RuleDetectionResult detect(RequestContext context);

    boolean isEnabled();

    int getPriority();

    String getRuleId();

    String getRuleName();

    String getRuleCode();

    String getDescription();
}
