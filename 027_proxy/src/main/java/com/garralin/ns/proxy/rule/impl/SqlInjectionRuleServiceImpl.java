/*
 * Flags SQL injection signs in a request by running one pattern set from PatternCache over each
 * parameter string, the request body and the URL. doDetect creates one DetectionContext and passes
 * it through three independent checks. Each check adds 100, a reason and evidence when any pattern
 * matches. Text is matched as received, with no decoding step, and no check stops the others, so
 * one request can collect several hits.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.rule.base.AbstractDetectionRuleService;
import com.garralin.ns.proxy.rule.utils.PatternCache;
import com.garralin.ns.proxy.rule.utils.SecurityUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * SQL注入检测规则服务
 *
 * 检测范围：
 * - 请求参数
 * - 请求体
 * - URL
 */
@ConditionalRule("sql-injection")
@Component
public class SqlInjectionRuleServiceImpl extends AbstractDetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(SqlInjectionRuleServiceImpl.class);
    private static final String RULE_ID = "SQL_INJECTION_01";
    private static final String RULE_CODE = "sql-injection";

    @Override
    protected String getConfigPrefix() {
        return "sql-injection";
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
        return "SQL注入检测规则";
    }

    @Override
    public String getDescription() {
        return "检测SQL注入攻击特征";
    }

    /**
     * All three checks write into the one context built here, so a payload found in a parameter,
     * the body and the URL produces three addScore(100) calls, one per location.
     */
    @Override
    protected DetectionContext doDetect(RequestContext context) {
        DetectionContext detectionContext = createDetectionContext();

        // 1. 检测请求参数
        checkParameters(context, detectionContext);

        // 2. 检测请求体
        checkRequestBody(context, detectionContext);

        // 3. 检测URL
        checkUrl(context, detectionContext);

        return detectionContext;
    }

    /**
     * 检查请求参数中的SQL注入模式
     * 仅检查字符串及字符串数组类型的参数值
     */
    private void checkParameters(RequestContext context, DetectionContext detectionContext) {
        // A null parameter map only skips this check; the body and URL checks still run
        // afterwards.
        if (context.getParameters() == null) {
            return;
        }

        for (Object param : context.getParameters().values()) {
            // String values and the elements of String arrays are inspected. Other value types
            // pass this check unexamined.
            for (Object value : param instanceof String[] ? (String[]) param : new Object[] {param}) {
                // Non-String elements are skipped, and each matching value calls addScore(100)
                // again, so two matching parameters give two calls.
                if (value instanceof String) {
                    String strValue = (String) value;
                    List<String> patterns = SecurityUtils.getMatchedPatterns(strValue, PatternCache.SQL_INJECTION_PATTERNS);

                    if (!patterns.isEmpty()) {
                        detectionContext.addScore(100);
                        detectionContext.addReason("参数中检测到SQL注入特征");
                        // Every matching parameter is reported under the same evidence keys,
                        // parameter_patterns and parameter_value, without the parameter's name.
                        detectionContext.addEvidence("parameter_patterns", patterns);
                        // Only the first 100 characters are kept; a 30-character value is kept
                        // whole because Math.min picks its length.
                        detectionContext.addEvidence("parameter_value", strValue.substring(0, Math.min(100, strValue.length())));
                    }
                }
            }
        }
    }

    /**
     * 检查请求体中的SQL注入模式
     */
    private void checkRequestBody(RequestContext context, DetectionContext detectionContext) {
        // isBlank also covers null, empty and whitespace-only bodies, so substring below never
        // sees null.
        if (StringUtils.isBlank(context.getRequestBody())) {
            return;
        }

        String body = context.getRequestBody();
        List<String> patterns = SecurityUtils.getMatchedPatterns(body, PatternCache.SQL_INJECTION_PATTERNS);

        if (!patterns.isEmpty()) {
            detectionContext.addScore(100);
            detectionContext.addReason("请求体中检测到SQL注入特征");
            detectionContext.addEvidence("body_patterns", patterns);
            // A 5000-character body keeps only characters 0 to 199 as evidence.
            detectionContext.addEvidence("body_preview", body.substring(0, Math.min(200, body.length())));
        }
    }

    /**
     * 检查URL中的SQL注入模式
     */
    private void checkUrl(RequestContext context, DetectionContext detectionContext) {
        if (StringUtils.isBlank(context.getRequestUrl())) {
            return;
        }

        String url = context.getRequestUrl();
        List<String> patterns = SecurityUtils.getMatchedPatterns(url, PatternCache.SQL_INJECTION_PATTERNS);

        if (!patterns.isEmpty()) {
            detectionContext.addScore(100);
            detectionContext.addReason("URL中检测到SQL注入特征");
            detectionContext.addEvidence("url_patterns", patterns);
            // Unlike parameter values and the body, the URL is stored as evidence in full.
            detectionContext.addEvidence("url", url);
        }
    }
}
