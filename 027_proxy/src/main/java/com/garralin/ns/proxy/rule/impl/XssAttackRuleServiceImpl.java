/*
 * Scores a request for cross-site scripting signs by matching XSS_PATTERNS against the URL, each
 * parameter string, the body, every header and, for multipart uploads, name-like parameters and
 * the Content-Disposition header. doDetect threads one DetectionContext through five steps in
 * turn. Each location that matches adds its own weight, from 20 to 40, plus a reason and evidence,
 * so the total grows with the number of places hit. URL, parameter, body and header text is
 * decoded through SecurityUtils.decode before matching, while JSON strings, the reflective GET
 * test, filenames and Content-Disposition are matched as extracted or received.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.rule.base.AbstractDetectionRuleService;
import com.garralin.ns.proxy.rule.utils.PatternCache;
import com.garralin.ns.proxy.rule.utils.SecurityUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 跨站脚本(XSS)攻击检测规则
 *
 * 检测范围：URL、请求参数、请求体（含JSON）、请求头及文件上传
 */
@ConditionalRule("xss")
@Component
public class XssAttackRuleServiceImpl extends AbstractDetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(XssAttackRuleServiceImpl.class);
    private static final String RULE_CODE = "xss";
    private static final String RULE_ID = "XSS_ATTACK_01";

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
        return "XSS攻击检测规则";
    }

    @Override
    public String getDescription() {
        return "检测跨站脚本攻击(XSS)，包括反射型、存储型和DOM型";
    }

    @Override
    protected DetectionContext doDetect(RequestContext context) {
        // No step reads another's result, so one payload can be scored by several steps at once,
        // for example by the parameter check and again by the reflective check.
        DetectionContext detectionContext = createDetectionContext();

        // 1. 检查URL
        checkUrl(context, detectionContext);

        // 2. 检查请求参数
        checkParameters(context, detectionContext);

        // 3. 检查请求体
        checkRequestBody(context, detectionContext);

        // 4. 检查请求头
        checkHeaders(context, detectionContext);

        // 5. 上下文敏感检查（反射型XSS特征）
        checkContextSensitiveXss(context, detectionContext);

        return detectionContext;
    }

    /**
     * 检查URL
     */
    private void checkUrl(RequestContext context, DetectionContext detectionContext) {
        String requestUrl = context.getRequestUrl();
        // Blank or null URLs skip this step; the decoded copy is used only for matching, and the
        // evidence keeps the URL as received.
        if (StringUtils.isBlank(requestUrl)) {
            return;
        }

        List<String> patterns = SecurityUtils.getMatchedPatterns(
            SecurityUtils.decode(requestUrl),
            PatternCache.XSS_PATTERNS
        );

        if (!patterns.isEmpty()) {
            detectionContext.addScore(30);
            detectionContext.addReason("URL中检测到XSS特征");
            detectionContext.addEvidence("url_xss_patterns", patterns);
            detectionContext.addEvidence("url", requestUrl);
        }
    }

    /**
     * 检查请求参数中的XSS特征
     */
    private void checkParameters(RequestContext context, DetectionContext detectionContext) {
        Map<String, Object> parameters = context.getParameters();
        if (parameters == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // 处理字符串参数
            if (value instanceof String) {
                // Reason and evidence names carry the parameter name, so hits in different
                // parameters are reported separately, each adding 25.
                checkStringValue(key, (String) value, detectionContext, 25);
            }
            // 处理字符串数组参数
            else if (value instanceof String[]) {
                String[] values = (String[]) value;
                for (int i = 0; i < values.length; i++) {
                    // Array elements get an indexed key such as tags[1]; a null element is dropped
                    // by the isBlank check in checkStringValue.
                    checkStringValue(key + "[" + i + "]", values[i], detectionContext, 25);
                }
            }
        }
    }

    /**
     * 检查单个字符串值
     */
    private void checkStringValue(String key, String value, DetectionContext detectionContext, int baseScore) {
        // Null, empty and whitespace-only values return before decoding, so they add no score or
        // evidence.
        if (StringUtils.isBlank(value)) {
            return;
        }

        // 解码后再检测
        List<String> patterns = SecurityUtils.getMatchedPatterns(
            SecurityUtils.decode(value),
            PatternCache.XSS_PATTERNS
        );

        if (!patterns.isEmpty()) {
            detectionContext.addScore(baseScore);
            detectionContext.addReason(String.format("参数%s中检测到XSS特征", key));
            detectionContext.addEvidence("param_" + key + "_patterns", patterns);
            // The evidence stores the value before decoding, cut to its first 100 characters.
            detectionContext.addEvidence("param_" + key, value.substring(0, Math.min(100, value.length())));
        }
    }

    /**
     * 检查请求体
     */
    private void checkRequestBody(RequestContext context, DetectionContext detectionContext) {
        String requestBody = context.getRequestBody();
        if (StringUtils.isBlank(requestBody)) {
            return;
        }

        // 解码后检测
        List<String> patterns = SecurityUtils.getMatchedPatterns(
            SecurityUtils.decode(requestBody),
            PatternCache.XSS_PATTERNS
        );

        if (!patterns.isEmpty()) {
            detectionContext.addScore(35);
            detectionContext.addReason("请求体中检测到XSS特征");
            detectionContext.addEvidence("body_xss_patterns", patterns);
            detectionContext.addEvidence("body_preview",
                requestBody.substring(0, Math.min(200, requestBody.length())));
        }

        // JSON特定检查
        if (isJsonRequest(context)) {
            // The JSON check runs whether or not the whole body matched above, so a JSON body can
            // add 35 there and 25 more in checkJsonXss.
            checkJsonXss(requestBody, detectionContext);
        }
    }

    /**
     * 检查请求头
     */
    private void checkHeaders(RequestContext context, DetectionContext detectionContext) {
        Map<String, String> headers = context.getHeaders();
        // Without headers this step ends, and isJsonRequest and isFileUpload also return false.
        if (headers == null) {
            return;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (StringUtils.isBlank(value)) {
                continue;
            }

            List<String> patterns = SecurityUtils.getMatchedPatterns(
                SecurityUtils.decode(value),
                PatternCache.XSS_PATTERNS
            );

            if (!patterns.isEmpty()) {
                // Each matching header adds 20 on its own, so three matching headers add 60;
                // header evidence keeps the full raw value.
                detectionContext.addScore(20);
                detectionContext.addReason(String.format("请求头%s中检测到XSS特征", key));
                detectionContext.addEvidence("header_" + key + "_patterns", patterns);
                detectionContext.addEvidence("header_" + key, value);
            }
        }
    }

    /**
     * 上下文敏感检查（反射型XSS特征）
     */
    private void checkContextSensitiveXss(RequestContext context, DetectionContext detectionContext) {
        // GET请求参数匹配XSS特征时视为疑似反射型XSS
        if (isReflectiveXss(context)) {
            // This 40 comes on top of the 25 from checkParameters, but isReflectiveXss tests raw
            // text only, so a value that matches only after decoding earns the 25 without the 40.
            detectionContext.addScore(40);
            detectionContext.addReason("疑似反射型XSS攻击");
            detectionContext.addEvidence("xss_type", "reflective");
        }

        // 检查文件上传场景的XSS
        if (isFileUpload(context)) {
            checkFileUploadXss(context, detectionContext);
        }
    }

    /**
     * 判断是否JSON请求
     */
    private boolean isJsonRequest(RequestContext context) {
        Map<String, String> headers = context.getHeaders();
        if (headers == null) {
            return false;
        }
        String contentType = headers.get("Content-Type");
        // contains is used rather than equals, so application/json; charset=UTF-8 still counts;
        // the header is read under the key spelled Content-Type.
        return contentType != null && contentType.contains("application/json");
    }

    /**
     * 检查JSON中的XSS特征，命中第一个即停止
     */
    private void checkJsonXss(String requestBody, DetectionContext detectionContext) {
        // Extracted strings are matched without further decoding, and the loop breaks at the first
        // match, so at most 25 is added however many strings match.
        List<String> jsonStrings = SecurityUtils.extractJsonStrings(requestBody);

        for (String jsonString : jsonStrings) {
            List<String> patterns = SecurityUtils.getMatchedPatterns(
                jsonString,
                PatternCache.XSS_PATTERNS
            );

            if (!patterns.isEmpty()) {
                detectionContext.addScore(25);
                detectionContext.addReason("JSON数据中检测到XSS特征");
                detectionContext.addEvidence("json_xss_patterns", patterns);
                detectionContext.addEvidence("json_xss_value",
                    jsonString.substring(0, Math.min(50, jsonString.length())));
                break;
            }
        }
    }

    /**
     * 判断是否可能的反射型XSS
     */
    private boolean isReflectiveXss(RequestContext context) {
        // 仅检查GET请求参数
        if (!"GET".equalsIgnoreCase(context.getHttpMethod())) {
            // Only GET requests qualify, compared without regard to case; a null method also leads
            // to false here.
            return false;
        }

        Map<String, Object> params = context.getParameters();
        if (params == null) {
            return false;
        }

        for (Object value : params.values()) {
            // String arrays are not examined here, and the first matching value decides the
            // result.
            if (value instanceof String) {
                String strValue = (String) value;
                if (SecurityUtils.matchesAnyPattern(strValue, PatternCache.XSS_PATTERNS)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是否文件上传
     */
    private boolean isFileUpload(RequestContext context) {
        Map<String, String> headers = context.getHeaders();
        if (headers == null) {
            return false;
        }
        String contentType = headers.get("Content-Type");
        // As with JSON, a value such as multipart/form-data; boundary=x matches through contains.
        return contentType != null && contentType.contains("multipart/form-data");
    }

    /**
     * 检查文件上传中的XSS特征
     */
    private void checkFileUploadXss(RequestContext context, DetectionContext detectionContext) {
        // 检查参数中的文件名
        Map<String, Object> params = context.getParameters();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey().toLowerCase();
                // Because "filename" contains "name", this reduces to keys containing "name" after
                // lowercasing, so a key such as username is checked too; each match adds 30.
                if ((key.contains("filename") || key.contains("name")) &&
                    entry.getValue() instanceof String) {
                    String filename = (String) entry.getValue();

                    List<String> patterns = SecurityUtils.getMatchedPatterns(
                        filename,
                        PatternCache.XSS_PATTERNS
                    );

                    if (!patterns.isEmpty()) {
                        detectionContext.addScore(30);
                        detectionContext.addReason("文件名中检测到XSS特征");
                        detectionContext.addEvidence("filename_xss_patterns", patterns);
                        detectionContext.addEvidence("suspicious_filename", filename);
                    }
                }
            }
        }

        // 检查Content-Disposition头
        String contentDisposition = context.getHeaders().get("Content-Disposition");
        // getHeaders() was non-null in isFileUpload, the only path into this method; a missing
        // Content-Disposition yields null, which isNotBlank rejects.
        if (StringUtils.isNotBlank(contentDisposition)) {
            List<String> patterns = SecurityUtils.getMatchedPatterns(
                contentDisposition,
                PatternCache.XSS_PATTERNS
            );

            if (!patterns.isEmpty()) {
                // The header is matched as received, without decoding, and adds 25 beyond any
                // filename hits.
                detectionContext.addScore(25);
                detectionContext.addReason("Content-Disposition头中检测到XSS特征");
                detectionContext.addEvidence("content_disposition_patterns", patterns);
                detectionContext.addEvidence("suspicious_content_disposition", contentDisposition);
            }
        }
    }
}
