/*
 * Keeps one process-wide map from regex text, or text plus compile flags, to its compiled Pattern,
 * so each distinct expression is compiled once and then reused. The public lists group patterns
 * for SQL injection, XSS, path traversal, crawler and browser user agents, and sensitive API
 * paths. They are built during class initialization through getPattern, so their entries sit in
 * the same cache. This works only because the cache field is declared above the lists: static
 * fields initialize in textual order, and moving a list above it would make getPattern meet a null
 * map. clearCache and getCacheSize act on that shared map.
 */
package com.garralin.ns.proxy.rule.utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 正则表达式模式缓存工具类
 * <p>
 * 提供正则表达式模式的缓存机制，避免重复编译相同的正则表达式。
 * </p>
 */
@SuppressWarnings("unused")
public class PatternCache {

    private static final Logger log = LoggerFactory.getLogger(PatternCache.class);

    /** 正则表达式模式缓存 ConcurrentMap 确保线程安全 */
    private static final ConcurrentMap<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<>();

    /**
     * 获取或创建正则表达式模式对象
     * <p>
     * 此方法会尝试从缓存中获取已编译的模式。
     * 如果模式未缓存，则会编译它并将其存储在缓存中以供将来使用。
     * </p>
     * 
     * @param regex 正则表达式字符串
     * @return 编译后的 Pattern 对象
     * @throws java.util.regex.PatternSyntaxException 如果正则表达式语法无效
     */
    public static Pattern getPattern(String regex) {
        // computeIfAbsent compiles only when the text is not yet a key, and concurrent callers
        // with the same text get one shared Pattern. If compile throws PatternSyntaxException,
        // nothing is stored and the exception reaches the caller. A null regex fails at once,
        // because ConcurrentHashMap rejects null keys.
        return PATTERN_CACHE.computeIfAbsent(regex, Pattern::compile);
    }

    /**
     * 获取或创建带标志的正则表达式模式对象
     * <p>
     * 此方法允许为正则表达式编译指定标志，例如 Pattern.CASE_INSENSITIVE。
     * 同一个正则表达式，如果使用不同的标志编译，也会被缓存为不同的模式。
     * </p>
     * 
     * @param regex 正则表达式字符串
     * @param flags 编译标志，如 Pattern.CASE_INSENSITIVE
     * @return 编译后的 Pattern 对象
     * @throws java.util.regex.PatternSyntaxException 如果正则表达式语法无效
     */
    public static Pattern getPattern(String regex, int flags) {
        // The flags are folded into the key text, so one regex with different flags gets separate
        // entries: "abc" with CASE_INSENSITIVE (2) is stored under "abc_2", and with no flags (0)
        // under "abc_0".
        String key = regex + "_" + flags;
        // The lambda ignores k and compiles the captured regex with the captured flags, so the
        // stored Pattern always matches the flags in its key.
        return PATTERN_CACHE.computeIfAbsent(key, k -> Pattern.compile(regex, flags));
    }

    /**
     * 清空模式缓存
     */
    public static void clearCache() {
        // Only the map is emptied; the static lists still hold their Pattern objects and keep
        // working. Later getPattern calls compile again and fill the map afresh.
        PATTERN_CACHE.clear();
        log.info("正则表达式模式缓存已清除");
    }

    /**
     * 获取当前缓存大小
     * 
     * @return 缓存中正则表达式的数量
     */
    public static int getCacheSize() {
        // Counts keys, not distinct expressions: a regex cached both plain and with flags counts
        // twice. Once the class is loaded, the patterns in the static lists are part of this
        // number.
        return PATTERN_CACHE.size();
    }

    /**
     * SQL注入检测模式
     */
    public static final List<Pattern> SQL_INJECTION_PATTERNS = Arrays.asList(
            getPattern("(?i)(\\b)(union\\s+select|union\\s+all\\s+select)(\\b)"),
            getPattern("(?i)(\\b)(select\\s+.*\\s+from\\s+.*)(\\b)"),
            getPattern("(?i)(\\b)(insert\\s+into\\s+.*\\s+values)(\\b)"),
            getPattern("(?i)(\\b)(update\\s+.*\\s+set\\s+.*)(\\b)"),
            getPattern("(?i)(\\b)(delete\\s+from\\s+.*)(\\b)"),
            getPattern("(?i)(\\b)(drop\\s+(table|database))(\\b)"),
            getPattern("(?i)(\\b)(create\\s+(table|database))(\\b)"),
            getPattern("(?i)(\\b)(exec\\s+.*)(\\b)"),
            getPattern("(?i)(\\b)(or\\s+'1'\\s*=\\s*'1')(\\b)"),
            getPattern("(?i)(\\b)(and\\s+'1'\\s*=\\s*'1')(\\b)"),
            getPattern("(?i)(\\b)(--|#|/\\*.*\\*/)(\\b)"),
            getPattern("(?i)(\\b)(waitfor\\s+delay\\s+.*)(\\b)"),
            getPattern("(?i)(\\b)(sleep\\s*\\(.*\\))(\\b)")
    );
    
    /**
     * XSS攻击检测模式
     */
    public static final List<Pattern> XSS_PATTERNS = Arrays.asList(
            getPattern("<script\\b[^>]*>", Pattern.CASE_INSENSITIVE),
            getPattern("</script>", Pattern.CASE_INSENSITIVE),
            getPattern("<iframe\\b[^>]*>", Pattern.CASE_INSENSITIVE),
            getPattern("</iframe>", Pattern.CASE_INSENSITIVE),
            getPattern("<object\\b[^>]*>", Pattern.CASE_INSENSITIVE),
            getPattern("on\\w+\\s*=", Pattern.CASE_INSENSITIVE),
            getPattern("javascript\\s*:", Pattern.CASE_INSENSITIVE),
            getPattern("vbscript\\s*:", Pattern.CASE_INSENSITIVE),
            getPattern("expression\\s*\\(", Pattern.CASE_INSENSITIVE),
            getPattern("document\\.(cookie|write|location)", Pattern.CASE_INSENSITIVE),
            getPattern("alert\\s*\\(", Pattern.CASE_INSENSITIVE)
            ,getPattern("&\\#x?[0-9a-f]+;", Pattern.CASE_INSENSITIVE)
           ,getPattern("%[0-9a-f]{2}", Pattern.CASE_INSENSITIVE)
    );
    
    /**
     * 目录遍历攻击检测模式
     */
    public static final List<Pattern> PATH_TRAVERSAL_PATTERNS = Arrays.asList(
            // Unix路径遍历
            getPattern("(\\.\\.(/|\\\\))"),
            getPattern("(/%2e%2e%2f|%2e%2e/|\\.\\.%2f)"),
            getPattern("(\\.\\.%5c|%2e%2e%5c)"),
            // Unix敏感系统目录
            getPattern("^/(etc|bin|usr|var|tmp|root|boot|dev|proc|sys|home|lib)"),
            // Windows敏感系统目录
            getPattern("^[A-Za-z]:\\\\(windows|program files|programdata|users|system32)"),
            // 敏感配置文件 (Unix)
            getPattern("/(etc/(passwd|shadow|group|hosts|resolv\\.conf|ssh/))"),
            // 敏感配置文件 (Windows)
            getPattern("/(win\\.ini|boot\\.ini|system\\.ini|autoexec\\.bat|config\\.sys)"),
            // 系统配置文件
            getPattern("/(web\\.config|php\\.ini|httpd\\.conf|nginx\\.conf|my\\.cnf)"),
            // 系统设备文件
            getPattern("/dev/(null|zero|random|urandom|tty|console)"),
            // 用户目录敏感文件
            getPattern("/(\\.bashrc|\\.bash_profile|\\.profile|\\.ssh/|authorized_keys)")
    );

    /**
     * 爬虫检测模式
     */
    public static final List<Pattern> CRAWLER_PATTERNS = Arrays.asList(
            getPattern("(?i)bot"),
            getPattern("(?i)crawler"),
            getPattern("(?i)spider"),
            getPattern("(?i)scraper"),
            getPattern("(?i)curl"),
            getPattern("(?i)wget"),
            getPattern("(?i)python"),
            getPattern("(?i)java"),
            getPattern("(?i)httpclient"),
            getPattern("(?i)apache-httpclient"),
            getPattern("(?i)postman"),
            getPattern("(?i)go-http-client"),
            getPattern("(?i)node-fetch")
    );

    /**
     * 浏览器检测模式
     */
    public static final List<Pattern> BROWSER_PATTERNS = Arrays.asList(
            getPattern("(?i)mozilla"),
            getPattern("(?i)chrome"),
            getPattern("(?i)safari"),
            getPattern("(?i)firefox"),
            getPattern("(?i)edge"),
            getPattern("(?i)opera"),
            getPattern("(?i)msie")
    );

    /**
     * 敏感API路径模式
     */
    public static final List<Pattern> SENSITIVE_API_PATTERNS = Arrays.asList(
            getPattern("(?i).*/api/.*(user|customer|member|account).*"),
            getPattern("(?i).*/api/.*(order|transaction|payment|bill).*"),
            getPattern("(?i).*/api/.*(password|secret|token|key|credential).*"),
            getPattern("(?i).*/api/.*(admin|manager|root|privilege).*"),
            getPattern("(?i).*/api/.*(config|setting|parameter).*"),
            getPattern("(?i).*/api/.*(log|audit|monitor).*"),
            getPattern("(?i).*/api/.*(export|download|batch).*"),
            getPattern("(?i).*/api/.*(delete|remove|truncate|drop).*")
    );


}
