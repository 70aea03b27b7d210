/*
 * Flags requests whose URL, parameter values or body look like attempts to reach files outside the
 * intended directory. It also flags uploads whose file name has an extension outside an
 * allow-list. detect passes each input through checkPathTraversal, which normalizes it with
 * normalizePath and then tries the pattern list and then the '..' depth count, adding at most one
 * reason per input to a shared list. The upload check can add one more reason. calculateScore uses
 * only the number of collected reasons, and the evidence map records which input source matched.
 */
package com.garralin.ns.proxy.rule.impl;

import com.garralin.ns.proxy.config.ConditionalRule;
import com.garralin.ns.proxy.dto.RequestContext;
import com.garralin.ns.proxy.dto.RuleDetectionResult;
import com.garralin.ns.proxy.rule.DetectionRuleService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 路径遍历检测规则实现 - 检测目录遍历攻击
 */
@ConditionalRule("path-traversal")
@Component
public class PathTraversalRuleServiceImpl implements DetectionRuleService {

    private static final Logger log = LoggerFactory.getLogger(PathTraversalRuleServiceImpl.class);

    private static final String RULE_CODE = "path-traversal";
    private static final String RULE_ID = "PATH_TRAVERSAL_01";

    // 从配置文件读取参数
    @Value("${security.detection.path-traversal.enabled:false}")
    private Boolean enabled;

    /**
     * Falls back to 85 when the property is absent; getPriority applies the same fallback if the
     * field is null.
     */
    @Value("${security.detection.path-traversal.priority:85}")
    private Integer priority;

    // 路径遍历攻击模式
    private static final List<Pattern> TRAVERSAL_PATTERNS = Arrays.asList(
            // 基本路径遍历
            Pattern.compile("(\\|\\.\\.(/|\\\\))"),
            Pattern.compile("(/%2e%2e%2f|%2e%2e/|\\.\\.%2f)"),
            Pattern.compile("(\\|\\.\\.%5c|%2e%2e%5c)"),

            // 绝对路径访问
            Pattern.compile("^/(etc|bin|usr|var|tmp|root|boot|dev|proc|sys|home|lib)"),
            Pattern.compile("^[A-Za-z]:/(windows|program files|programdata|users|system32)"),

            // 敏感文件
            Pattern.compile("/(etc/(passwd|shadow|group|hosts|resolv\\.conf|ssh/))"),
            Pattern.compile("/(win\\.ini|boot\\.ini|system\\.ini|autoexec\\.bat|config\\.sys)"),
            Pattern.compile("/(web\\.config|php\\.ini|httpd\\.conf|nginx\\.conf|my\\.cnf)"),

            // 特殊设备文件
            Pattern.compile("/dev/(null|zero|random|urandom|tty|console)"),

            // 用户目录
            Pattern.compile("/(\\.bashrc|\\.bash_profile|\\.profile|\\.ssh/|authorized_keys)")
    );

    // 安全文件扩展名
    private static final Set<String> SAFE_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", // 图片
            ".css", ".js", ".html", ".htm", ".json", ".xml", // 文本
            ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", // 文档
            ".mp4", ".mp3", ".avi", ".mov", // 媒体
            ".zip", ".rar", ".tar", ".gz" // 压缩包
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
        return "路径遍历检测规则";
    }

    @Override
    public String getDescription() {
        return "检测路径遍历攻击，防止非法访问系统文件";
    }

    @Override
    public int getPriority() {
        return priority != null ? priority : 85;
    }

    @Override
    public boolean isEnabled() {
        // A null field counts as disabled, the same as the property default.
        return enabled != null ? enabled : false;
    }

    @Override
    public RuleDetectionResult detect(RequestContext context) {
        // The URL, parameters and body are checked independently, and each one that matches adds
        // its own reason. A request that matches in both URL and body therefore has two reasons
        // and a higher score.
        String requestUrl = context.getRequestUrl();
        Map<String, Object> parameters = context.getParameters();
        String requestBody = context.getRequestBody();

        // 检测路径遍历
        List<String> suspiciousPatterns = new ArrayList<>();
        // Keys are fixed per source (url_path, request_body, file_check) or are 'param_' plus the
        // parameter name, so several hits from one parameter overwrite each other.
        Map<String, Object> evidence = new HashMap<>();

        // 检查URL路径
        if (checkPathTraversal(requestUrl, suspiciousPatterns)) {
            evidence.put("url_path", requestUrl);
        }

        // 检查文件路径参数
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                Object param = entry.getValue();
                // String values and the elements of String arrays are inspected.
                for (Object item : param instanceof String[] ? (String[]) param : new Object[] {param}) {
                    if (item instanceof String) {
                        String value = (String) item;
                        if (checkPathTraversal(value, suspiciousPatterns)) {
                            evidence.put("param_" + entry.getKey(), value);
                        }
                    }
                }
            }
        }

        // 检查请求体中的路径
        if (StringUtils.isNotBlank(requestBody)) {
            if (checkPathTraversal(requestBody, suspiciousPatterns)) {
                // Only the first 100 characters of the body are stored as evidence, so a large
                // body does not end up whole in the result and the warning log.
                evidence.put("request_body", requestBody.substring(0, Math.min(100, requestBody.length())));
            }
        }

        // 检查文件上传
        if (isFileUploadRequest(context)) {
            // checkFileExtension returns true when the name is acceptable or could not be found,
            // so only a found name with an unlisted extension adds a reason.
            if (!checkFileExtension(context)) {
                suspiciousPatterns.add("危险文件扩展名");
                evidence.put("file_check", "dangerous_extension");
            }
        }

        if (!suspiciousPatterns.isEmpty()) {
            // One reason gives 70, two or three give 90, and four or more give 100. For example, a
            // URL hit plus a bad upload extension is two reasons, so 90.
            int score = calculateScore(suspiciousPatterns);
            log.warn("检测到路径遍历攻击特征: score={}, evidence={}, 原因={}",
                    score, evidence.toString(), String.join("; ", suspiciousPatterns));

            return RuleDetectionResult.builder()
                    .hit(true)
                    .score(score)
                    .evidence(evidence)
                    .description("检测到路径遍历攻击特征: " + String.join(", ", suspiciousPatterns))
                    .build();
        }

        // A miss carries no evidence or description, only hit=false and score 0.
        return RuleDetectionResult.builder()
                .hit(false)
                .score(0)
                .build();
    }

    /**
     * 检查路径遍历
     */
    private boolean checkPathTraversal(String input, List<String> suspiciousPatterns) {
        // Blank input (null, empty or whitespace only) is never a hit and adds no reason.
        if (StringUtils.isBlank(input)) {
            return false;
        }

        // 规范化路径
        String normalized = normalizePath(input);

        // 正则匹配攻击模式
        for (Pattern pattern : TRAVERSAL_PATTERNS) {
            // Patterns are tried in list order against the decoded, slash-unified, lowercased
            // text. The first match returns at once, so the reason recorded is that regex's source
            // text, and later patterns and the depth count are not evaluated.
            Matcher matcher = pattern.matcher(normalized);
            if (matcher.find()) {
                suspiciousPatterns.add(pattern.pattern());
                return true;
            }
        }

        // 检查相对路径深度
        int traversalCount = countDirectoryTraversal(normalized);
        // Reached only when no pattern matched. For example, 'a/../../../b' has three '..'
        // segments and 3 > 2, so it is a hit, while 'a/../../b' with two is allowed.
        if (traversalCount > 2) { // 允许最多2层目录遍历
            suspiciousPatterns.add("目录遍历深度超过阈值");
            return true;
        }

        return false;
    }

    /**
     * 规范化路径
     */
    private String normalizePath(String path) {
        // URL解码
        try {
            // Decodes exactly once, so '%2e%2e%2f' becomes '../', while a doubly encoded
            // '%252e%252e%252f' becomes '%2e%2e%2f', the form the encoded patterns match.
            // URLDecoder also turns '+' into a space, and a malformed escape such as '%zz' throws,
            // leaving the undecoded string in use.
            path = URLDecoder.decode(path, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            // 解码失败，使用原路径
        }

        // 统一路径分隔符
        path = path.replace('\\', '/');

        // 移除多余的斜杠
        path = path.replaceAll("/+", "/");

        // 转换为小写
        return path.toLowerCase();
    }

    /**
     * 计算目录遍历深度
     */
    private int countDirectoryTraversal(String path) {
        int count = 0;
        // Only segments exactly equal to '..' are counted, so '...' or '..x' add nothing, and the
        // empty segments that split produces do not matter.
        String[] parts = path.split("/");
        for (String part : parts) {
            if ("..".equals(part)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 检查是否是文件上传请求
     */
    private boolean isFileUploadRequest(RequestContext context) {
        // The lookup uses the exact header key 'Content-Type', and the test is a substring match,
        // so a value with a boundary parameter after the media type still counts as an upload.
        String contentType = context.getHeaders().get("Content-Type");
        return contentType != null && (contentType.contains("multipart/form-data")
                || contentType.contains("application/octet-stream"));
    }

    /**
     * 检查文件扩展名
     */
    private boolean checkFileExtension(RequestContext context) {
        // 从参数或请求头中提取文件名
        String fileName = extractFileName(context);
        if (StringUtils.isBlank(fileName)) {
            return true; // 无法检测，暂时允许
        }

        // 获取扩展名，没有扩展名的文件不在安全列表中
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        // The extension keeps its dot and is lowercased, so 'Report.PDF' gives '.pdf' and passes,
        // and 'a.tar.gz' gives '.gz', which also passes.
        String extension = fileName.substring(dotIndex).toLowerCase();

        // 检查是否在安全列表中
        return SAFE_EXTENSIONS.contains(extension);
    }

    /**
     * 提取文件名
     */
    private String extractFileName(RequestContext context) {
        // 从参数中查找
        if (context.getParameters() != null) {
            // Only String parameter values are considered, and only those containing .exe, .dll,
            // .bat or .sh are returned. A match here takes precedence over the Content-Disposition
            // header.
            for (Object value : context.getParameters().values()) {
                if (value instanceof String) {
                    String strValue = (String) value;
                    if (strValue.contains(".exe") || strValue.contains(".dll") ||
                            strValue.contains(".bat") || strValue.contains(".sh")) {
                        return strValue;
                    }
                }
            }
        }

        // 从请求头中查找
        String contentDisposition = context.getHeaders().get("Content-Disposition");
        if (contentDisposition != null && contentDisposition.contains("filename=")) {
            // Takes the text after the first 'filename=', up to any further occurrence, and strips
            // every double quote. For example, 'form-data; name="f"; filename="a.php"' gives
            // 'a.php'.
            return contentDisposition.split("filename=", -1)[1].replace("\"", "");
        }

        return null;
    }

    /**
     * 计算风险分数
     */
    private int calculateScore(List<String> suspiciousPatterns) {
        // Only the number of reasons matters here, not which patterns produced them.
        int baseScore = 70; // 路径遍历基础分数较高
        int patternCount = suspiciousPatterns.size();

        if (patternCount > 3)
            return 100;
        if (patternCount > 1)
            return baseScore + 20;
        return baseScore;
    }
}
