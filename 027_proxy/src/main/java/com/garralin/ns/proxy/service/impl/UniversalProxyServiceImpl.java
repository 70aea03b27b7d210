/*
 * Issues temporary proxy tokens and serves the requests made under them. getProxy stores the
 * caller's JSON fields in Redis under keys built from a random token and returns a proxy URL
 * carrying that token as gk. proxy later reads the fields back through a Caffeine cache in front
 * of Redis and rebuilds the upstream URL. It checks the referer for tokens ending in DNR and fills
 * a {s} subdomain placeholder. It then returns an offset map tile, reroutes to a mask service when
 * xzqFilter is present, or forwards through ProxyHttpClient. The two local caches are built in
 * initCache, and the hit and miss counters are shared with the scheduled monitorCache, which reads
 * and resets them.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.constant.enums.TempProxyType;
import com.garralin.ns.proxy.dto.ExcursionDTO;
import com.garralin.ns.proxy.service.MapExcursionService;
import com.garralin.ns.proxy.service.ProxyTokenService;
import com.garralin.ns.proxy.service.RedisTemplateService;
import com.garralin.ns.proxy.service.UniversalProxyService;
import com.garralin.ns.proxy.service.WatermarkService;
import com.garralin.ns.proxy.utils.ImageResponseUtil;
import com.garralin.ns.proxy.utils.UnityUtils;
import com.garralin.ns.proxy.utils.httpclient.ProxyHttpClient;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.awt.image.BufferedImage;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.BoundHashOperations;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class UniversalProxyServiceImpl implements UniversalProxyService {
    private static final Logger log = LoggerFactory.getLogger(UniversalProxyServiceImpl.class);
    /**
     * Suffix appended to a token when getProxy gets isDomain true; verifyDNR applies the referer
     * check only to tokens ending with it.
     */
    private static final String DNR = "DNR";
    private static final String OST = "OST";
    @Value("${dnr.enable:true}")
    private Boolean dnrEnable;
    /**
     * Comma-separated referer prefixes; with the empty default the split yields one empty entry
     * that never matches, so every DNR token is refused while dnrEnable is true.
     */
    @Value("${dnr.address:}")
    private String address;

    @Value("${py.enable:false}")
    private Boolean pyEnable;
    /**
     * Tile offsetting only runs for map levels strictly above this value.
     */
    @Value("${py.cacheLevel:0}")
    private Integer cacheLevel;

    @Value("${proxy.local-cache.enabled:true}")
    private Boolean localCacheEnabled;

    @Value("${proxy.local-cache.max-size:10000}")
    private Integer localCacheMaxSize;

    @Value("${proxy.local-cache.expire-minutes:5}")
    private Integer localCacheExpireMinutes;


    @Autowired
    private RedisTemplateService redisTemplateService;
    @Autowired
    private ApplicationYmlConfig applicationYmlConfig;
    @Autowired
    private ProxyTokenService proxyTokenService;
    @Autowired
    private MapExcursionService mapExcursionService;

    @Value("${watermark.enable:false}")
    private Boolean watermarkEnable;
    
    @Autowired
    private WatermarkService watermarkService;
    
    @Autowired
    private ProxyHttpClient proxyHttpClient;

    @Autowired
    private ImageResponseUtil imageResponseUtil;

    /**
     * Keyed by token and holding the Redis hash entries; both caches stay null when the local
     * cache is disabled, so every reader checks for null.
     */
    private Cache<String, Map<String, Object>> proxyDataCache;
    private Cache<String, String> subDomainCache;
    /**
     * Counts since the last monitorCache reset, updated only by getProxyDataFromCache.
     */
    private long cacheHitCount = 0;
    private long cacheMissCount = 0;

    @PostConstruct
    public void initCache() {
        if (localCacheEnabled) {
            proxyDataCache = Caffeine.newBuilder()
                    .maximumSize(localCacheMaxSize)
                    .expireAfterWrite(localCacheExpireMinutes, TimeUnit.MINUTES)
                    .recordStats()
                    .build();
            
            // Half the data cache capacity, e.g. 10000 gives 5000 entries.
            subDomainCache = Caffeine.newBuilder()
                    .maximumSize(localCacheMaxSize / 2)
                    .expireAfterWrite(localCacheExpireMinutes, TimeUnit.MINUTES)
                    .recordStats()
                    .build();
            
            log.info("本地缓存已启用 - 最大容量: {}, 过期时间: {} 分钟", 
                    localCacheMaxSize, localCacheExpireMinutes);
        } else {
            log.info("本地缓存已禁用");
        }
    }

    @Override
    public void proxy(String token, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (StrUtil.isBlank(token)) {
            throw new Exception("【gk】为null或不存在！");
        }

        // 从Redis获取代理数据 (支持本地缓存)
        Map<String, Object> proxyData = getProxyDataFromCache(token);
        if (proxyData == null || proxyData.isEmpty()) {
            throw new Exception("当前地址已失效！请重新获取！");
        }
        
        // 提取URL和userId
        String url = "";
        String userId = "";
        HashMap<String, Object> map = new HashMap<>();
        // Tokens made by getProxy start with the type tag, so the first two characters pick how
        // the stored fields are read; if neither tag matches, url stays empty.
        String substring = token.substring(0, 2);
        // Explicit proxy: url is required, userId is optional and no stored fields are forwarded
        // as extra parameters.
        if (TempProxyType.TEMP_PROXY.name.equals(substring)) {
            Object urlObj = proxyData.get("url");
            Object userIdObj = proxyData.get("userId");
            
            if (urlObj == null) {
                throw new Exception("代理地址配置错误！");
            }
            url = urlObj.toString();
            if (userIdObj != null) {
                userId = userIdObj.toString();
            }
        } else if (TempProxyType.TEMP_PROXY_HIDE.name.equals(substring)) {
            // Hidden proxy: every stored field except url, userId and type (including offset or
            // subDomain) goes into map and is passed to fetchs as extra parameters; url and userId
            // are cast, so non-string values throw.
            for (Map.Entry<String, Object> entry : proxyData.entrySet()) {
                if ("url".equals(entry.getKey())) {
                    url = (String) entry.getValue();
                } else if ("userId".equals(entry.getKey())) {
                    userId = (String) entry.getValue();
                } else if (!"type".equals(entry.getKey()) && !"userId".equals(entry.getKey())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }

        String requestURL = (String) request.getAttribute("requestURL");

        // Joins the stored base address (mode 1) with the part of the incoming requestURL that
        // mode 2 gives, which isXzqFilterIgnored treats as the path.
        url = UnityUtils.getRealUrlUtil(url, 1) + UnityUtils.getRealUrlUtil(requestURL, 2);
        // Throws a RuntimeException when the referer is refused, so no upstream call is made; the
        // returned value is not used.
        verifyDNR(token, request);
        url = manageSubDomain(token, url);
        // Cast to boolean in the check below, so only a stored Boolean enables offsetting.
        Object offset = proxyData.get("offset");

        ExcursionDTO excursionDTO = new ExcursionDTO();
        //根据url判断是否为地图请求
        mapExcursionService.analysisUrl(requestURL, excursionDTO);

        //判断是否需要进行偏移,pyEnable系统配置
        if (pyEnable && !excursionDTO.getException() && offset != null && (boolean) offset && excursionDTO.getLevel() > cacheLevel) {
            // Reached only when pyEnable is on, URL analysis raised no exception, offset is true
            // and the level exceeds cacheLevel (e.g. level 12 with cacheLevel 0); a null image
            // falls through to the normal forwarding.
            String realUrlUtil = UnityUtils.getRealUrlUtil(requestURL, 4);
            BufferedImage image = mapExcursionService.excursion(url + "?" + realUrlUtil);
            if (image != null) {
                imageResponseUtil.writeImageResponse(image, userId, request, response);
                return;
            }
        }
        
        // 行政区过滤处理
        String xzqFilterParam = request.getParameter("xzqFilter");
        // GetCapabilities, legend.json and info requests skip the mask service even when xzqFilter
        // is present.
        if (StringUtils.isNotBlank(xzqFilterParam) && !isXzqFilterIgnored(request)) {
            String maskUrl = applyXzqFilter(url, request);
            // applyXzqFilter returns the same url whenever it declines, so only a changed url
            // reroutes; the wrapper hides the incoming parameters because they are already packed
            // into tileUrl.
            if (!maskUrl.equals(url)) {
                // 转发到掩膜服务，移除原始请求的查询参数
                proxyHttpClient.fetchs(maskUrl, Collections.emptyMap(), userId, new EmptyParamRequestWrapper(request), response);
                return;
            }
        }
        
        // Default path, also taken when offsetting or filtering did not apply.
        proxyHttpClient.fetchs(url, map, userId, request, response);
    }
    

    
    /**
     * 从缓存获取代理数据 (优先本地缓存，其次Redis)
     */
    private Map<String, Object> getProxyDataFromCache(String token) {
        // 如果禁用本地缓存,直接查Redis
        if (!localCacheEnabled || proxyDataCache == null) {
            // Used when the cache is disabled or initCache did not build it.
            return getProxyDataFromRedis(token);
        }
        
        // 先查本地缓存
        Map<String, Object> cached = proxyDataCache.getIfPresent(token);
        if (cached != null) {
            cacheHitCount++;
            log.debug("本地缓存命中: {}", token);
            // A cached entry is served until its local expiry even if the Redis key has already
            // expired, so a token can outlive its Redis TTL by up to localCacheExpireMinutes.
            return cached;
        }
        
        // 缓存未命中,查Redis
        cacheMissCount++;
        Map<String, Object> data = getProxyDataFromRedis(token);
        
        // 如果Redis有数据,写入本地缓存
        if (data != null && !data.isEmpty()) {
            // Empty results are not cached, so a missing or expired token goes back to Redis on
            // every request.
            proxyDataCache.put(token, data);
            log.debug("回填本地缓存: {}", token);
        }
        
        return data;
    }
    
    /**
     * 从Redis获取代理数据
     */
    private Map<String, Object> getProxyDataFromRedis(String token) {
        try {
            // Same key prefix that getProxy writes.
            BoundHashOperations infoByBoundValueHash = redisTemplateService.getInfoByBoundValueHash("proxyTemData:" + token);
            if (infoByBoundValueHash == null || infoByBoundValueHash.entries() == null || infoByBoundValueHash.entries().isEmpty()) {
                // Returns an empty map rather than null, so proxy treats missing and empty data
                // alike as an expired address.
                return Collections.emptyMap();
            }
            return infoByBoundValueHash.entries();
        } catch (Exception e) {
            // Redis failures are logged and reported as no data, which the caller turns into the
            // expired-address error.
            log.error("从Redis获取代理数据失败: {}", token, e);
            return Collections.emptyMap();
        }
    }
    
    /**
     * 定时打印缓存统计 (每分钟)
     */
    @Scheduled(fixedDelay = 60000)
    public void monitorCache() {
        if (!localCacheEnabled) {
            return;
        }
        
        // e.g. 30 hits and 10 misses give 75.00%, above the warning threshold below.
        long total = cacheHitCount + cacheMissCount;
        if (total > 0) {
            double hitRate = (cacheHitCount * 100.0) / total;
            log.info("代理缓存统计 - 命中率: {}%, 命中: {}, 未命中: {}, 数据缓存: {}, 子域缓存: {}",
                    String.format("%.2f", hitRate),
                    cacheHitCount,
                    cacheMissCount,
                    proxyDataCache != null ? proxyDataCache.estimatedSize() : 0,
                    subDomainCache != null ? subDomainCache.estimatedSize() : 0
            );
            
            // 检查命中率
            if (hitRate < 70) {
                log.warn("⚠️ 缓存命中率较低: {}%", String.format("%.2f", hitRate));
            }
            
            // 重置统计
            cacheHitCount = 0;
            cacheMissCount = 0;
        }
    }

    @Override
    public String getProxy(String params) throws Exception {
        JSONObject jsonObject = JSONObject.parseObject(params);
        String url = jsonObject.getString("url");
        Integer type = jsonObject.getInteger("type");
        Boolean isDomain = jsonObject.getBoolean("isDomain");
        String Domain = jsonObject.getString("subDomain");
        jsonObject.getBoolean("offset");
        jsonObject.getString("userId");

        if (StrUtil.isBlank(url)) {
            throw new Exception("原始地址不存在！！！");
        }
        // Without a type, the explicit proxy is used.
        if (type == null) {
            type = TempProxyType.TEMP_PROXY.value;
        }
        // Copies every JSON field, including url, type and userId, into the hash that proxy later
        // reads.
        HashMap<String, Object> paramMap = new HashMap<>();
        Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            paramMap.put(entry.getKey(), entry.getValue());
        }
        String tag = TempProxyType.getName(type);
        String uuid = UUID.randomUUID().toString();
        // Token is the type tag, a dash and the UUID's 32 hex digits, e.g. "<tag>-<32 hex>"; the
        // DNR suffix follows when isDomain is true.
        String token = String.format("%s-%s", tag, uuid.replace("-", ""));
        if (isDomain != null && isDomain) {
            token = token + DNR;
        }
        // Throws for an unknown type before anything is written to Redis.
        String proxyUrl = initProxyUrl(url, type, token);
        // The token, data and subdomain keys share one TTL in minutes taken from configuration.
        redisTemplateService.setInfoByBoundValueOps("proxyTemToken:" + token, token, applicationYmlConfig.getTemporaryToken(), TimeUnit.MINUTES);
        if (!paramMap.isEmpty()) {
            redisTemplateService.setInfoByBoundValueHash("proxyTemData:" + token, paramMap,applicationYmlConfig.getTemporaryToken(), TimeUnit.MINUTES);
        }
        // Stored as the raw string; manageSubDomain drops its first and last characters, so a
        // bracketed list such as "[a;b;c]" is expected.
        if (StringUtils.isNotBlank(Domain)) {
            redisTemplateService.setInfoByBoundValueOps("proxySubDomain:" + token, Domain, applicationYmlConfig.getTemporaryToken(), TimeUnit.MINUTES);
        }
        return proxyUrl;
    }

    private String initProxyUrl(String url, Integer type, String token) throws Exception {
        //拼接地址，返回给前端！
        if (type.equals(TempProxyType.TEMP_PROXY.value)) {

            // Parses the address so that a malformed URL throws here.
            URLUtil.url(url);
            int index = url.indexOf("/", url.indexOf("/") + 2);
            String relative = index < 0 ? "/" : url.substring(index);

            int indexOf = url.indexOf("?");
            if (indexOf < 0) {
                url = relative + "?gk=" + token;
            } else {
                url = relative + "&gk=" + token;
            }
        } else if (type.equals(TempProxyType.TEMP_PROXY_HIDE.value)) {
            //隐式代理
            url = "/temporaryProxy?gk=" + token;
        } else {
            throw new Exception("代理类型错误（10.正常代理  11.隐式代理）");
        }
        // A trailing slash on the base is dropped so the relative path, which always starts with
        // "/", does not double it.
        String proxyBase = applicationYmlConfig.getProxyUrl();
        if (proxyBase != null && proxyBase.endsWith("/")){
            proxyBase = proxyBase.substring(0, proxyBase.length() - 1);
        }
        return proxyBase + url;
    }

    private Boolean verifyDNR(String gk, HttpServletRequest request) {
        if (dnrEnable && gk.endsWith(DNR)) {
            // 获取请求Header中的referer属性
            String referer = request.getHeader("referer");
            if(StringUtils.isBlank(referer)){
                throw new RuntimeException("不具备访问权限！");
            }
            String[] split = address.split(",");
            for (String s : split) {
                // 如果referer以address开头则证明允许其访问
                if (StringUtils.isNotEmpty(s) && referer.startsWith(s)
                        && (s.endsWith("/") || referer.length() == s.length() || "/?#:".indexOf(referer.charAt(s.length())) >= 0)) {
                    return true;
                }
            }
            // No prefix matched, so access is refused the same way as a blank referer.
            throw new RuntimeException("不具备访问权限！");
        }
        return true;
    }

    /**
     * 判断是否应该忽略行政区过滤
     */
    private boolean isXzqFilterIgnored(HttpServletRequest request) {
        // GetCapabilities请求
        String requestType = request.getParameter("REQUEST");
        if ("GetCapabilities".equalsIgnoreCase(requestType)) {
            return true;
        }
        
        // 图例或Info请求: 路径以/legend.json或/info结尾
        String requestURL = (String) request.getAttribute("requestURL");
        if (StringUtils.isNotBlank(requestURL)) {
            // Only the path is checked, so a query string cannot hide the suffix.
            String path = UnityUtils.getRealUrlUtil(requestURL, 2);  // 只取路径部分
            if (path.endsWith("/legend.json")) {
                return true;
            }
            if (path.endsWith("/info")) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 应用行政区过滤
     * 将xzqFilter参数编码并重写URL转发到掩膜服务
     */
    private String applyXzqFilter(String url, HttpServletRequest request) {
        String xzqFilterParam = request.getParameter("xzqFilter");
        if (StringUtils.isBlank(xzqFilterParam)) {
            return url;
        }
        
        // 获取掩膜服务地址
        String maskServiceUrl = applicationYmlConfig.getMaskService();
        // Without a configured mask service, the filter is skipped rather than failing the
        // request.
        if (StringUtils.isBlank(maskServiceUrl)) {
            log.warn("xzqFilter 参数存在但 mask-service 未配置，跳过行政区过滤");
            return url;
        }
        
        try {
            // 解析xzqFilter验证必要字段 (xzqdm 和 type)
            JSONObject xzqFilter = JSONObject.parseObject(xzqFilterParam);
            String xzqdm = xzqFilter.getString("xzqdm");
            String type = xzqFilter.getString("type");
            
            if (StringUtils.isBlank(xzqdm) || StringUtils.isBlank(type)) {
                log.warn("xzqFilter 参数缺少必要字段 xzqdm 或 type，跳过行政区过滤");
                return url;
            }
            
            // 处理原始URL的参数,排除gk和xzqFilter,保留其他参数
            StringBuilder upstreamUrl = new StringBuilder(url);
            // Decides whether the first appended parameter starts with "?" or "&".
            boolean hasQuery = url.contains("?");
            
            // 遍历原始请求的所有参数,添加到upstream URL中
            Enumeration<String> paramNames = request.getParameterNames();
            while (paramNames.hasMoreElements()) {
                String name = paramNames.nextElement();
                // 排除gk和xzqFilter,转发所有其他参数
                if (!"gk".equals(name) && !"xzqFilter".equals(name)) {
                    String value = request.getParameter(name);
                    upstreamUrl.append(hasQuery ? "&" : "?")
                              .append(URLEncoder.encode(name, "UTF-8"))
                              .append("=")
                              .append(URLEncoder.encode(value, "UTF-8"));
                    hasQuery = true;
                }
            }
            
            // 直接拼接掩膜服务URL,手动构造URL避免重复编码
            String encodedUrl = URLEncoder.encode(upstreamUrl.toString(), "UTF-8");
            String encodedFilter = URLEncoder.encode(xzqFilterParam, "UTF-8");
            String newUrl = maskServiceUrl.contains("?") 
                ? maskServiceUrl + "&tileUrl=" + encodedUrl + "&xzqFilter=" + encodedFilter
                : maskServiceUrl + "?tileUrl=" + encodedUrl + "&xzqFilter=" + encodedFilter;
            
            log.debug("行政区过滤，重写URL: {}", newUrl);
            return newUrl;
            
        } catch (Exception e) {
            // Invalid JSON or an encoding error falls back to the original URL, which the caller
            // then forwards normally.
            log.error("行政区过滤参数处理失败，使用原始URL", e);
            return url;
        }
    }

    private String removeParamFromUrl(String url, String paramName) {
        if (!url.contains("?")) {
            return url;
        }
        String[] parts = url.split("\\?", 2);
        String base = parts[0];
        String query = parts[1];

        // Drops both "name=value" and bare "name" pairs, e.g. removing gk from "a?gk=1&b=2" gives
        // "a?b=2"; if nothing remains, the "?" is dropped too.
        String newQuery = Arrays.stream(query.split("&")).filter(p -> !p.startsWith(paramName + "=") && !p.equals(paramName)).collect(Collectors.joining("&"));

        return StringUtils.isBlank(newQuery) ? base : base + "?" + newQuery;
    }

    private String manageSubDomain(String gk, String url){
        // 优先从本地缓存获取
        String subDomain = null;
        if (localCacheEnabled && subDomainCache != null) {
            subDomain = subDomainCache.getIfPresent(gk);
        }
        
        // 本地缓存未命中,查Redis
        if (subDomain == null) {
            // Blank Redis values are not cached locally, so tokens without subdomains query Redis
            // on every request.
            subDomain = redisTemplateService.getInfoByBoundValueOps("proxySubDomain:" + gk);
            
            // Redis有数据,写入本地缓存
            if (StringUtils.isNotBlank(subDomain) && localCacheEnabled && subDomainCache != null) {
                subDomainCache.put(gk, subDomain);
            }
        }
        
        if (StringUtils.isNotBlank(subDomain)) {
            // "[a;b;c]" becomes "a;b;c" and splits into three choices.
            subDomain = subDomain.substring(1, subDomain.length() - 1);
            String[] split = subDomain.split(";");
            //生成随机数
            Random random = new Random();
            // Uniform pick among the listed subdomains on each request, spreading tile requests
            // across them.
            int i = random.nextInt(split.length);
            String s = split[i];
            // Replaces every "{s}" placeholder; a URL without one is returned unchanged.
            return url.replace("{s}", s);
        }
        return url;
    }

    /**
     * Hides all request parameters while delegating headers and everything else to the wrapped
     * request, so the mask service URL carries only tileUrl and xzqFilter.
     */
    private static class EmptyParamRequestWrapper extends HttpServletRequestWrapper {
        public EmptyParamRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            // 不返回任何参数
            return null;
        }

        @Override
        public Enumeration<String> getParameterNames() {
            return Collections.emptyEnumeration();
        }

        @Override
        public String[] getParameterValues(String name) {
            return null;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            return Collections.emptyMap();
        }
    }
}
