/*
 * Matches each incoming request against the route table and forwards it to the real backend
 * service. On the way it may serve an offset-corrected map tile instead, or move an xzqFilter
 * query parameter into a JSON request body. proxy returns early with a corrected tile; otherwise
 * it ends by queuing a statistics record in the Redis list tempList through saveRecordInfo, and,
 * when enabled, an access log through logManage. The scheduled cleanMap job later drains tempList
 * and hands logTempList to asyncService, so the database sees these records only in batches.
 * dropcache reads the request attributes requestURL and relPath, so both must be set before it is
 * called.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.constant.enums.ResponseExceptionType;
import com.garralin.ns.proxy.constant.enums.ServiceType;
import com.garralin.ns.proxy.dto.ExcursionDTO;
import com.garralin.ns.proxy.dto.RouteMatchObject;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.proxy.entity.TempStatistics;
import com.garralin.ns.proxy.mapper.AuthorizeTokenMapper;
import com.garralin.ns.proxy.mapper.TempStatisticsMapper;
import com.garralin.ns.proxy.service.AccessForwardService;
import com.garralin.ns.proxy.service.AccessVerifcationService;
import com.garralin.ns.proxy.service.AsyncService;
import com.garralin.ns.proxy.service.MapExcursionService;
import com.garralin.ns.proxy.service.RedisTemplateService;
import com.garralin.ns.proxy.service.RouterMatchService;
import com.garralin.ns.proxy.service.RouterProxyService;
import com.garralin.ns.proxy.service.TokenAuthService;
import com.garralin.ns.proxy.service.WatermarkService;
import com.garralin.ns.proxy.utils.ImageResponseUtil;
import com.garralin.ns.proxy.utils.StatisticsUtils;
import com.garralin.ns.proxy.utils.UnityUtils;
import com.garralin.ns.proxy.utils.httpclient.ProxyHttpClient;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 路由匹配及代理服务实现类
 **/
@Service
public class RouterProxyServiceImpl implements RouterProxyService {

    private static final Logger log = LoggerFactory.getLogger(RouterProxyServiceImpl.class);

    /**
     * Gate for the scheduled flush in cleanMap; with the default false the job returns at once and
     * queued records stay in Redis.
     */
    @Value("${scheduled.enable:false}")
    private Boolean enable;

    /**
     * Service types, compared in lower case with the matched proxy object's service type, for
     * which an xzqFilter parameter in the target URL is moved into a JSON request body.
     */
    private static final Set<String> QUERY_TYPES = new HashSet<>(Arrays.asList(
            "yzfx", "query", "stat", "glhs", "glfx", "tools", "update", "erase", "djfx", "dtsp"
    ));

    @Autowired
    RouterMatchService routerMatchService;

    @Autowired
    private AccessForwardService forwardService;

    @Autowired
    private AccessVerifcationService verifcationService;

    @Autowired
    private AuthorizeTokenMapper authorizeMapper;

    /**
     * Template for the Redis lists tempList and logTempList; processStatisticsData keeps only
     * entries that come back as TempStatistics, so its serializer must round-trip that type.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private TempStatisticsMapper tempStatisticsMapper;

    @Autowired
    private ApplicationYmlConfig applicationYmlConfig;

    @Autowired
    private AsyncService asyncService;

    /**
     * When true, logManage enriches the per-request log and passes it to asyncService; when false
     * no access log is stored.
     */
    @Value("${logRecord:false}")
    private Boolean LOG_RECORD;

    /**
     * Turns on offset tile correction in proxy and offset cache dropping in dropcache, each only
     * when the route's extension also sets rectifyOffset.
     */
    @Value("${py.enable:false}")
    private Boolean pyEnable;

    /**
     * Offset correction applies only when level > cacheLevel, so with the default 0 every level
     * from 1 upward qualifies.
     */
    @Value("${py.cacheLevel:0}")
    private Integer cacheLevel;

    @Autowired
    private MapExcursionService mapExcursionService;
    @Autowired
    private TokenAuthService tokenAuthService;

    @Value("${watermark.enable:false}")
    private Boolean watermarkEnable;

    @Autowired
    private WatermarkService watermarkService;

    @Autowired
    private ImageResponseUtil imageResponseUtil;

    @Autowired
    private ProxyHttpClient proxyHttpClient;

    /**
     * 更新路由表匹配，并删除缓存
     */
    @Override
    public void dropcache(HttpServletRequest request, HttpServletResponse response, String gk) throws Exception {
        // 路由匹配并获取路由信息dto
        request.setAttribute("requestURL", request.getAttribute("requestURL").toString().replace("/dropcache", ""));
        // Both attributes lose their /dropcache segment so the route lookup sees the path a normal
        // proxy call would, e.g. /svc/dropcache/layer becomes /svc/layer.
        request.setAttribute("relPath", request.getAttribute("relPath").toString().replace("/dropcache", ""));
        RouteMatchObject routeMatchObject = routerMatchService.queryRouteMatch(request, gk);
        // A null match or status 404 answers with a bare 404; any other non-200 status falls
        // through and the method does nothing.
        if (routeMatchObject == null || routeMatchObject.getStatus() == 404) {
            response.setStatus(404);
            return;
        }

        // 路由服务执行信息
        if (routeMatchObject.getStatus() == 200) {
            // 代理服务
            String realURL = routeMatchObject.getUrl();//路由表代理后地址
            String requestURL = (String) request.getAttribute("requestURL");//原始请求地址
            // The route's extension is a JSON string; when parsing gives null or the rectifyOffset
            // key is absent, offset is false.
            JSONObject object = JSON.parseObject(routeMatchObject.getProxyObject().getExtension());
            Boolean offset = object != null && object.containsKey("rectifyOffset") ? object.getBoolean("rectifyOffset") : false;
            //如果开启偏移，清除偏移缓存
            if (pyEnable && offset) {
                // With correction active, the cached corrected tiles for the target URL are
                // dropped and nothing is forwarded to the backend.
                mapExcursionService.dropcache(realURL);
            } else {
                String queryParam = request.getQueryString();
                if (StrUtil.isNotBlank(queryParam)) {
                    StringBuilder urlBuilder = new StringBuilder(realURL);
                    urlBuilder.append(realURL.indexOf("?") > -1 ? "&" : "?");
                    urlBuilder.append(queryParam);
                    realURL = urlBuilder.toString();
                }
                forwardService.proxyHttpClient(realURL, gk, request, response);
            }
        }
    }


    /**
     * 基于注册服务url的路由，路由匹配并代理服务：
     * 1.路由匹配并更新替换真实服务映射地址；
     * 2.path：/{realServer}/{realApi}/{realParam}
     */
    @Override
    public void proxy(HttpServletRequest request, HttpServletResponse response, String gk) throws Exception {
        // 路由匹配并获取路由信息dto
        RouteMatchObject routeMatchObject = null;
        // Caller identity passed to the image writer: the matched token's id for TD- keys, the raw
        // gk otherwise; it stays empty when a TD- match has no proxy token.
        String userInfo = "";
        // Keys starting with TD- are resolved to a token id first, and the route lookup uses that
        // id instead of gk.
        if (gk.startsWith("TD-")) {
            String tokenId = tokenAuthService.getTokenIdByAccessToken(gk);
            routeMatchObject = routerMatchService.queryRouteMatch(request, tokenId);
            if (routeMatchObject.getProxyToken() != null) {
                userInfo = routeMatchObject.getProxyToken().getId();
            }
        } else {
            routeMatchObject = routerMatchService.queryRouteMatch(request, gk);
            userInfo = gk;
        }

        // Default result, kept as-is for a 404 and replaced by forwardService on a 200.
        // saveRecordInfo reads its exception and costTime entries, logManage reads log, and the
        // final status check reads code.
        Map<String, Object> responeMap = new HashMap<>();
        responeMap.put("exception", 1);
        responeMap.put("costTime", 0);
        responeMap.put("log", "{}");
        responeMap.put("code", routeMatchObject.getStatus());
        responeMap.put("msg", routeMatchObject.getMessage());
        //路由匹配失败，404.
        if (routeMatchObject == null || routeMatchObject.getStatus() == 404) {
            response.setStatus(404);
        } else if (routeMatchObject.getStatus() == 200) {
            // 代理服务
            String realURL = routeMatchObject.getUrl();//路由表代理后地址
            String requestURL = (String) request.getAttribute("requestURL");//原始请求地址
            JSONObject object = JSON.parseObject(routeMatchObject.getProxyObject().getExtension());
            Boolean offset = object != null && object.containsKey("rectifyOffset") ? object.getBoolean("rectifyOffset") : false;
            //开启偏移，并判断是否开启瓦片缓存。
            ExcursionDTO excursionDTO = new ExcursionDTO();
            // analysisUrl fills excursionDTO from the original request URL; its exception flag and
            // level decide whether the offset path is tried.
            mapExcursionService.analysisUrl(requestURL, excursionDTO);
            // All four must hold, e.g. with cacheLevel 10 a level 11 tile is corrected while a
            // level 10 tile is forwarded unchanged.
            if (pyEnable && !excursionDTO.getException() && offset && excursionDTO.getLevel() > cacheLevel) {
                // The target gets part of the original request URL, taken by getRealUrlUtil mode
                // 4, as its query. A non-null image is written directly and returns before any
                // statistics or logging, and a null image falls back to normal forwarding.
                BufferedImage image = mapExcursionService.excursion(realURL + (realURL.indexOf("?") > -1 ? "&" : "?") + UnityUtils.getRealUrlUtil(requestURL, 4));
                if (image != null) {
                    imageResponseUtil.writeImageResponse(image, userInfo, request, response);
                    return;
                }
            }
            //拼接查询参数
            String queryParam = request.getQueryString();
            if (StrUtil.isNotBlank(queryParam)) {
                StringBuilder urlBuilder = new StringBuilder(realURL);
                urlBuilder.append(realURL.indexOf("?") > -1 ? "&" : "?");
                urlBuilder.append(queryParam);
                realURL = urlBuilder.toString();
            }
            
            //处理xzqFilter参数，将其从URL参数转换为JSON并添加到请求体
            if (QUERY_TYPES.contains(routeMatchObject.getProxyObject().getServicetype().toLowerCase())) {
                if (realURL.contains("xzqFilter")){
                    Object[] xzqResult = processXzqFilter(realURL, request);
                    realURL = (String) xzqResult[0];
                    request = (HttpServletRequest) xzqResult[1];
                }
            }
            
            // The forward result replaces the default map, so its code, exception, costTime and
            // log drive the bookkeeping below.
            responeMap = forwardService.proxyHttpClient(realURL, gk, request, response);
        } else {
            //路由匹配不通过，返回响应信息。
            response.setContentType("text/html;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            response.setStatus(routeMatchObject.getStatus());
            response.getWriter().println(routeMatchObject.getMessage());
            JSONObject log = new JSONObject();
            HashMap<String, String> requestHeader = new HashMap<>();
            // getExecute gets the empty log and header map first; the put calls below replace any
            // same-named entries it may have added.
            proxyHttpClient.getExecute(routeMatchObject.getUrl(), log, requestHeader, request);
            Integer exception = ResponseExceptionType.Exception.value;
            log.put("result", routeMatchObject.getMessage());
            log.put("code", routeMatchObject.getStatus());
            log.put("exception", exception);
            log.put("requestHeader", requestHeader);
            log.put("costTime", 0);
            log.put("method", request.getMethod());
            log.put("url", routeMatchObject.getUrl());
            // The current local date-time is read as if it were UTC+8 and converted to epoch
            // milliseconds.
            log.put("accessTime", LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli());
            responeMap.put("code", routeMatchObject.getStatus());
            responeMap.put("exception", exception);
            responeMap.put("log", log);
        }

        //日志记录和统计信息保存。
        if (Objects.nonNull(routeMatchObject.getProxyObject())) {
            saveRecordInfo(routeMatchObject, responeMap);
            if (Objects.nonNull(routeMatchObject.getProxyToken())) {
                logManage(request, responeMap.get("log").toString(), routeMatchObject.getProxyToken(), routeMatchObject.getProxyObject(), gk);
            }
        }
        // Code 1000 is the value manageLog uses for a failed access check; a result carrying it
        // sets status 1000 and writes msg as the body.
        Integer code = Integer.parseInt(responeMap.get("code").toString());
        if (code == 1000) {
            response.setStatus(code);
            response.getWriter().println(responeMap.get("msg").toString());
        }
    }

    @Override
    public void proxyTServer(HttpServletRequest request, HttpServletResponse response, String gk, String severName, String routerId) {
    }
    
    /**
     * @param token
     * @return void
     * @description 清除路由缓存
     */
    @Override
    public void clearRouteCache(String token){
        // Failures are logged and rethrown wrapped in a RuntimeException, so callers still see
        // them.
        try {
            routerMatchService.clearRouteCache(token);
            log.info("成功清除token {} 的路由缓存", token);
        } catch (Exception e) {
            log.error("清除路由缓存失败，token: {}", token, e);
            throw new RuntimeException("清除路由缓存失败", e);
        }
    }

    //====================================private=============================================
    /**
     * 访问校验异常时的日志数据收集
     */

    private Map<String, Object> manageLog(HttpServletRequest request, JSONObject verification, String url, Map<String, Object> map) {
        int index = url.indexOf("?");
        String result = "访问校验异常：" + verification.getString("message");
        Enumeration<String> headerNames = request.getHeaderNames();
        HashMap<Object, Object> requestHeader = new HashMap<>();
        while (headerNames.hasMoreElements()) {
            String header = headerNames.nextElement();
            // Blank header names and content-length are left out of the recorded headers.
            if (StringUtils.isNotBlank(header) && !"content-length".equalsIgnoreCase(header)) {
                requestHeader.put(header, request.getHeader(header));
            }
        }
        JSONObject log = new JSONObject();
        log.put("code", 1000);
        log.put("costTime", 0);
        log.put("requestHeader", requestHeader);
        log.put("exception", ResponseExceptionType.Exception.value);
        log.put("url", index == -1 ? url : url.substring(0, index));
        log.put("method", request.getMethod());
        log.put("accessTime", LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        log.put("result", result);
        // The map passed in is filled and returned, so the caller's own map carries code 1000 and
        // the message afterwards.
        map.put("code", 1000);
        map.put("costTime", 0);
        map.put("exception", ResponseExceptionType.Exception.value);
        map.put("msg", result);
        map.put("log", log);
        return map;
    }

    /**
     * @param [request, logInfo, proxyToken, proxyObject, originalGk]
     * @return void
     * @description 日志存储方法
     */
    private void logManage(HttpServletRequest request, String logInfo, ProxyToken proxyToken, ProxyObject proxyObject, String originalGk) throws Exception {
        // Parses the serialized log from the result map, adds route, user and client IP fields,
        // and queues it through asyncService; for a 404 the log is the default "{}".
        if (LOG_RECORD && proxyToken != null) {
            JSONObject log = JSONObject.parseObject(logInfo);
            //路由匹配中匹配的代理操作对象gk
            log.put("gk", proxyObject.getToken());
            //请求中的原始gk
            log.put("originalGk", originalGk);
            //gk对应的用户信息
            log.put("userId", proxyToken.getObjectid());
            log.put("userName", proxyToken.getObjectname());
            log.put("userType", proxyObject.getAuthtype());
            //代理对象类型
            log.put("serviceType", proxyObject.getServicetype());
            log.put("serviceName", proxyObject.getServicename());
            log.put("serviceId", proxyObject.getServiceid());
            log.put("authway", proxyObject.getAuthway());
            log.put("ipAddress", ServletUtil.getClientIP(request));
            asyncService.saveLogInfo(log.toJSONString());
        }
    }


    /**
     * 地图服务根据请求地址拼接代理URL
     *
     * @param url
     * @param requestUrl
     * @param type
     * @return
     */
    private String getProxyModelUrl(String url, Object requestUrl, Integer type) {
        // Only map-type services with a non-empty request URL are rebuilt, from getRealUrlUtil
        // mode 1 of the target plus mode 2 of the request URL; any other case returns url
        // unchanged.
        if (type == ServiceType.MAP.values) {
            if (ObjectUtil.isNotEmpty(requestUrl)) {
                //根据请求拼接地址
                url = UnityUtils.getRealUrlUtil(url, 1) +
                        UnityUtils.getRealUrlUtil(requestUrl.toString(), 2);
            }
        }
        return url;
    }

    /**
     * 从缓存中加载模型调度信息
     */
    private JSONObject getProxyModelInfo(String gk) {
        String info;
        JSONObject jsonObject;
        // Reads key proxyModel:<gk> and returns null when it is missing.
        Boolean hasKey = redisTemplateService.isHasKey("proxyModel:" + gk);
        if (hasKey) {
            info = redisTemplateService.getInfoByBoundValueOps("proxyModel:" + gk);
            // Every backslash is stripped from the cached text before it is parsed as JSON.
            info = info.replaceAll("\\\\", "");
            jsonObject = JSONObject.parseObject(info, JSONObject.class);
            return jsonObject;
        }
        return null;
    }

    /**
     * 统计信息保存
     */
    private void saveRecordInfo(RouteMatchObject routeMatchObject, Map<String, Object> responeMap) {
        // Builds one record per request with count 1 and resourceType 2 and appends it to
        // tempList, which cleanMap later merges and inserts.
        ProxyObject proxyObject = routeMatchObject.getProxyObject();
        TempStatistics tempStatistics = new TempStatistics();
        String gk = proxyObject.getToken();
        // Both values are read through toString, so they may be stored as numbers or strings; a
        // missing entry throws NullPointerException.
        Integer exception = Integer.valueOf(responeMap.get("exception").toString());
        Double costTime = Double.valueOf(responeMap.get("costTime").toString());
        tempStatistics.setId(null);
        tempStatistics.setResourceId(proxyObject.getServiceid());
        //无令牌信息时AccessId为null。
        if (routeMatchObject.getProxyToken() != null) {
            tempStatistics.setAccessId(routeMatchObject.getProxyToken().getObjectid());
        } else {
            tempStatistics.setAccessId(null);
        }
        tempStatistics.setAccessType(proxyObject.getAuthtype());
        tempStatistics.setAccessTime(new Date());
        tempStatistics.setAccessCount(1L);
        tempStatistics.setCostTime(costTime);
        tempStatistics.setResourceType(2);
        tempStatistics.setToken(gk);
        //请求参数：用于统计中显示
        tempStatistics.setParams(routeMatchObject.getProxyObjectRouter() != null ? routeMatchObject.getProxyObjectRouter().getParams() : null);
        // Only a result flagged with the exception value gets exception 1; otherwise the field is
        // left unset.
        if (exception == ResponseExceptionType.Exception.value) {
            tempStatistics.setException(1L);
        }
        BoundListOperations tempList = redisTemplate.boundListOps("tempList");
        tempList.rightPush(tempStatistics);
    }

    /**
     * 定时任务：将缓存的日志与统计数据入库
     */
    @SuppressWarnings("unchecked")
    @Scheduled(cron = "${scheduled.Task_AccessSave_cron:0 */2 * * * ?}")
    private void cleanMap() {
        // 检查定时任务是否启用
        if (!enable) {
            log.debug("定时任务已禁用，跳过执行");
            return;
        }

        long startTime = System.currentTimeMillis();
        try {
            BoundListOperations logTempList = redisTemplate.boundListOps("logTempList");
            // Log flushing is handed to asyncService only when logTempList holds entries.
            if (logTempList.size() > 0) {
                asyncService.saveLogInfoByTime();
            }
            BoundListOperations tempList = redisTemplate.boundListOps("tempList");
            // The size is read once, so entries pushed after this point remain for the next run.
            Long size = tempList.size();
            if (size > 0) {
                processStatisticsData(tempList, size);
            }
            long costTime = System.currentTimeMillis() - startTime;
            log.debug("定时任务执行完成，耗时: {} ms", costTime);
            // Runs longer than 60 seconds are logged as warnings; failures below are logged and
            // not rethrown.
            if (costTime > 60000) {
                log.warn("⚠️ 定时任务执行时间过长: {} ms，请检查数据量", costTime);
            }
        } catch (Exception e) {
            long costTime = System.currentTimeMillis() - startTime;
            log.error("定时任务执行失败，耗时: {} ms", costTime, e);
        }
    }

    /**
     * 处理统计数据：合并并存入数据库
     */
    @Transactional(rollbackFor = Exception.class)
    protected void processStatisticsData(BoundListOperations tempList, Long size) {
        List<TempStatistics> list = new ArrayList<>((int) size.longValue());
        // range is inclusive, so indexes 0 to size-1 cover exactly the counted entries; items that
        // are not TempStatistics are skipped.
        List<Object> rawList = tempList.range(0, size - 1);

        if (rawList != null && !rawList.isEmpty()) {
            for (Object obj : rawList) {
                if (obj instanceof TempStatistics) {
                    list.add((TempStatistics) obj);
                }
            }
            // trim(size, -1) keeps only entries after the first size, e.g. with 5 counted and 2
            // pushed meanwhile, the 2 newer ones stay queued.
            tempList.trim(size, -1);
        }

        // A single record is inserted as-is; otherwise mergeStatistics combines records, which is
        // why the log line below reports both counts.
        if (size > 1 && !list.isEmpty()) {
            list = StatisticsUtils.mergeStatistics(list);
        }

        log.info("正在存入临时表！共计【{}】条！累加后共计【{}】条入库！", size, list.size());
        if (!list.isEmpty()) {
            tempStatisticsMapper.insertBatch(list);
        }
    }

    /**
     * 处理URL中的xzqFilter参数，将其从URL参数转换为JSON并添加到请求体
     * 
     * @param realURL 原始URL
     * @param request 原始请求对象
     * @return 包含处理后的URL和请求对象的Object数组
     */
    private Object[] processXzqFilter(String realURL, HttpServletRequest request) {
        // Returns {url, request}; on any failure the error is logged and whatever values were
        // reached so far are returned.
        String xzqFilterValue = null;
        try {
            // 从URL中提取xzqFilter参数值并移除它
            URI uri = new URI(realURL);
            // Only parameters that begin exactly with xzqFilter= are removed; if several appear,
            // the last value wins.
            String query = uri.getQuery();
            if (query != null) {
                List<String> params = new ArrayList<>();
                for (String param : query.split("&")) {
                    if (!param.startsWith("xzqFilter=")) {
                        params.add(param);
                    } else {
                        // 提取xzqFilter值
                        xzqFilterValue = param.substring("xzqFilter=".length());
                    }
                }
                // 重建URL
                String newQuery = String.join("&", params);
                // Rebuilt from scheme, authority, path, the remaining query and fragment; an empty
                // remainder drops the ? altogether.
                URI newUri = new URI(uri.getScheme(), uri.getAuthority(),
                        uri.getPath(), newQuery.isEmpty() ? null : newQuery,
                        uri.getFragment());
                realURL = newUri.toString();
            }

            // 处理xzqFilter参数，将其转换为JSON格式添加到请求体
            if (xzqFilterValue != null) {
                // URL解码xzqFilter值
                xzqFilterValue = URLDecoder.decode(xzqFilterValue, "UTF-8");
                // 解析xzqFilter为JSON对象
                com.alibaba.fastjson.JSONObject xzqFilterObj = com.alibaba.fastjson.JSON.parseObject(xzqFilterValue);

                // 获取原有请求体或创建新的
                String requestBodyStr = ServletUtil.getBody(request);
                // The existing body is parsed as a JSON object if not blank, and xzqFilter then
                // replaces any same-named field in it.
                com.alibaba.fastjson.JSONObject requestBodyObj = StrUtil.isNotBlank(requestBodyStr) ?
                        com.alibaba.fastjson.JSON.parseObject(requestBodyStr) :
                        new com.alibaba.fastjson.JSONObject();

                // 将xzqFilter添加到请求体JSON中
                requestBodyObj.put("xzqFilter", xzqFilterObj);

                // 创建包装的请求对象，包含新的JSON请求体
                byte[] bodyBytes = requestBodyObj.toJSONString().getBytes("UTF-8");
                // Serves the merged body from bodyBytes through both getReader and getInputStream,
                // with matching length and a JSON content type, since getBody has already read the
                // original body.
                request = new HttpServletRequestWrapper(request) {
                    @Override
                    public BufferedReader getReader() throws IOException {
                        return new BufferedReader(
                                new StringReader(new String(bodyBytes, "UTF-8"))
                        );
                    }

                    @Override
                    public ServletInputStream getInputStream() throws IOException {
                        ByteArrayInputStream bais = new ByteArrayInputStream(bodyBytes);
                        return new ServletInputStream() {
                            @Override
                            public int read() throws IOException {
                                return bais.read();
                            }

                            @Override
                            public boolean isFinished() {
                                // Finished once every byte of the in-memory body has been read.
                                return bais.available() == 0;
                            }

                            @Override
                            public boolean isReady() {
                                // Always ready because the data is already in memory.
                                return true;
                            }

                            // The listener is ignored; reads never block on I/O.
                            @Override
                            public void setReadListener(ReadListener listener) {}
                        };
                    }

                    @Override
                    public int getContentLength() {
                        // Length in UTF-8 bytes of the merged body, not in characters.
                        return bodyBytes.length;
                    }

                    @Override
                    public long getContentLengthLong() {
                        return bodyBytes.length;
                    }

                    @Override
                    public String getContentType() {
                        return "application/json";
                    }
                };
            }
        } catch (Exception e) {
            log.error("处理xzqFilter参数失败", e);
            // 如果处理失败，返回原始URL和请求
        }
        
        return new Object[]{realURL, request};
    }
}
