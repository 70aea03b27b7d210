/*
 * Static helpers shared by detection rules. They URL-decode values before matching, list which
 * regexes a value contains, pull every string value out of a JSON body and recognise login-like
 * POST requests. The two word sets are lookup tables for weak-password and default-username
 * checks.
 */
package com.garralin.ns.proxy.rule.utils;

import com.alibaba.fastjson.JSON;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 安全检测工具：解码、特征匹配、登录请求识别
 */
public final class SecurityUtils {

    public static final Set<String> WEAK_PASSWORDS = new HashSet<>(Arrays.asList(
            "123456", "12345678", "123456789", "password", "qwerty", "111111", "000000", "abc123",
            "admin", "admin123", "root", "123123", "666666", "888888", "1qaz2wsx"));

    public static final Set<String> COMMON_USERNAMES = new HashSet<>(Arrays.asList(
            "admin", "administrator", "root", "test", "guest", "user", "system", "sa", "operator"));

    private SecurityUtils() {
    }

    /** URL 解码(最多两层)，失败时返回原文 */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        String result = value;
        try {
            // Decodes at most twice and stops as soon as no '%' remains. For example, "%2527"
            // becomes "%27" and then a single quote. Input without '%' is returned as given,
            // including any '+'.
            for (int i = 0; i < 2 && result.contains("%"); i++) {
                result = URLDecoder.decode(result, StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            // Any decoding failure, such as a malformed escape, discards both rounds and returns
            // the original input.
            return value;
        }
        return result;
    }

    public static List<String> getMatchedPatterns(String value, List<Pattern> patterns) {
        List<String> matched = new ArrayList<>();
        if (value != null) {
            for (Pattern pattern : patterns) {
                // find() matches anywhere inside the value rather than the whole value. The result
                // holds pattern sources in the order of the given list, and a null value gives an
                // empty list.
                if (pattern.matcher(value).find()) {
                    matched.add(pattern.pattern());
                }
            }
        }
        return matched;
    }

    public static boolean matchesAnyPattern(String value, List<Pattern> patterns) {
        return !getMatchedPatterns(value, patterns).isEmpty();
    }

    /** 取出 JSON 中的全部字符串值 */
    public static List<String> extractJsonStrings(String json) {
        List<String> values = new ArrayList<>();
        try {
            // Only values are collected, never object keys, at any depth of nested objects and
            // arrays. Numbers, booleans and nulls are skipped, and input that fails to parse
            // yields an empty list.
            collect(JSON.parse(json), values);
        } catch (Exception e) {
            // 非 JSON
        }
        return values;
    }

    private static void collect(Object node, List<String> values) {
        if (node instanceof String) {
            values.add((String) node);
        } else if (node instanceof Map) {
            ((Map<?, ?>) node).values().forEach(v -> collect(v, values));
        } else if (node instanceof List) {
            ((List<?>) node).forEach(v -> collect(v, values));
        }
    }

    public static boolean isLoginRequest(String url, String method) {
        if (url == null || !"POST".equalsIgnoreCase(method)) {
            return false;
        }
        String lower = url.toLowerCase();
        // Case-insensitive substring test, so a POST to "/OAuth/token" counts through "auth". Any
        // method other than POST, or a null URL, returns false.
        return lower.contains("login") || lower.contains("signin") || lower.contains("auth");
    }
}
