/*
 * Serves two proxy paths keyed by a gk token. proxy verifies the token and either forwards the
 * request or builds a failure record. It then queues a per-request TempStatistics entry on the
 * Redis list "tempList" and, when logging is on, hands an enriched JSON log to AsyncService before
 * throwing for failures. proxyModel instead reads a temporary model entry from Redis under
 * "proxyModel:<gk>", checks the Referer and forwards without recording anything. A scheduled job
 * drains "tempList", merges entries by token and inserts them in one transaction, pushing them
 * back if the insert fails.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.constant.enums.ResponseExceptionType;
import com.garralin.ns.proxy.constant.enums.ServiceType;
import com.garralin.ns.proxy.dto.ResourceInfoDTO;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.proxy.entity.TempStatistics;
import com.garralin.ns.proxy.mapper.AuthorizeTokenMapper;
import com.garralin.ns.proxy.mapper.TempStatisticsMapper;
import com.garralin.ns.proxy.service.AccessForwardService;
import com.garralin.ns.proxy.service.AccessProxyService;
import com.garralin.ns.proxy.service.AccessVerifcationService;
import com.garralin.ns.proxy.service.AsyncService;
import com.garralin.ns.proxy.service.RedisTemplateService;
import com.garralin.ns.proxy.utils.UnityUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.redis.core.BoundListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@PropertySource("classpath:application-proxy.yml")
public class AccessProxyServiceImpl implements AccessProxyService {
    /**
     * Gates the scheduled drain in cleanMap and defaults to true when the property is absent.
     */
    @Value("${scheduled.enable:true}")
    private Boolean enable;
    public static final String MD5EncryptConst = "YOUR_MD5_ENCRYPT_CONST";


    @Autowired
    private AccessForwardService forwardService;
    @Autowired
    private AccessVerifcationService verifcationService;
    @Autowired
    private AuthorizeTokenMapper authorizeMapper;
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private RedisTemplateService redisTemplateService;
    @Autowired
    private AccessVerifcationServiceImpl accessVerifcationService;
    @Autowired
    private TempStatisticsMapper tempStatisticsMapper;
    @Autowired
    private PlatformTransactionManager transactionManager;
    @Autowired
    private ApplicationYmlConfig applicationYmlConfig;
    /**
     * Injected request that manageLog and logManage use for headers, method and remote address;
     * inside proxy the parameter of the same name shadows it.
     */
    @Autowired
    private HttpServletRequest request;
    @Autowired
    private AsyncService asyncService;
    /**
     * Read from the logRecord property with no default; when it is false, logManage records
     * nothing.
     */
    @Value("${logRecord}")
    private Boolean LOG_RECORD;

    @Override
    public void proxy(String gk, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> responeMap = new HashMap<String, Object>();
        // The verification JSON supplies status, message, resultInfo (whose sourceUrl is the
        // forward target) and authorizeToken.
        JSONObject verification = verifcationService.verification(gk, request);
        ResourceInfoDTO resultInfo = verification.getObject("resultInfo", ResourceInfoDTO.class);
        AuthorizeToken authorizeToken = verification.getObject("authorizeToken", AuthorizeToken.class);
        if (ResponseExceptionType.Exception.value.equals(verification.getInteger("status"))) {
            //如果访问异常
            responeMap = manageLog(verification, resultInfo.getSourceUrl(), responeMap);
        } else {
            // The forwarder's map must hold code, exception, costTime and log entries, because
            // each of them is read below via toString.
            responeMap = forwardService.proxyHttpClient(resultInfo.getSourceUrl(), gk, request, response);
        }
        //方法结束时，存入redis（无论这个授权是否通过）
        saveRecordInfo(authorizeToken, responeMap);
        //日志记录
        logManage(responeMap.get("log").toString(), authorizeToken, resultInfo);
        // Statistics and the log are stored before this check, so failed requests are counted too;
        // code 1000, as set by manageLog, ends the call with a JSON content type and an exception
        // carrying msg.
        Integer code = Integer.parseInt(responeMap.get("code").toString());
        if (code == 1000) {
            response.setHeader("Content-type", "application/json");
            // 抛出异常
            throw new Exception(responeMap.get("msg").toString());
        }

    }

    @Override
    public void proxyModel(String gk, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A missing Redis entry means the temporary access has expired, so the call fails before
        // anything is forwarded.
        JSONObject jsonObject = getProxyModelInfo(gk);
        if (jsonObject == null) {
            throw new Exception("临时访问已过期！");
        }
        String refererReq = request.getHeader("Referer");
        accessVerifcationService.verifaicationReferer(jsonObject.getString("referer"), refererReq);
        String url = getProxyModelUrl(jsonObject.getString("url"), request.getAttribute("requestURL"), jsonObject.getInteger("type"));
        // The forwarder's result map is discarded here, so proxyModel queues no statistics and
        // writes no log.
        forwardService.proxyHttpClient(url, gk, request, response);
    }

    /**
     * Builds the failure record that replaces a forward result: a JSON log plus the code,
     * costTime, exception and msg entries that proxy, saveRecordInfo and logManage read.
     */
    private Map<String, Object> manageLog(JSONObject verification, String url, Map<String, Object> map) {

        int index = url.indexOf("?");
        String result = "访问校验异常：" + verification.getString("message");

        //获取代理转发请求的头数据
        Enumeration<String> headerNames = request.getHeaderNames();
        HashMap<Object, Object> requestHeader = new HashMap<>();
        while(headerNames.hasMoreElements()) {
            String header = headerNames.nextElement();
            // Header names that are blank or Content-Length are left out of the logged headers.
            if (StringUtils.isNotBlank(header) && !"content-length".equalsIgnoreCase(header)) {
                requestHeader.put(header, request.getHeader(header));
            }

        }
        JSONObject log = new JSONObject();
        log.put("code", 1000);
        log.put("costTime", 0);
        log.put("requestHeader", requestHeader);
        log.put("exception", ResponseExceptionType.Exception.value);
        log.put("url", url.substring(0, index == -1 ? url.length() : index));
        log.put("method", request.getMethod());
        // Treats the local wall-clock time as UTC+8 when converting it to epoch milliseconds.
        log.put("accessTime", LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        log.put("result", result);
        //日志
        map.put("code", 1000);
        map.put("costTime", 0);
        map.put("exception", ResponseExceptionType.Exception.value);
        map.put("msg", result);
        map.put("log", log);
        return map;
    }

    /**
     * When logging is enabled, parses the log JSON from the result map, adds token, user, service
     * and client address fields, and passes the text to AsyncService.
     */
    private void logManage(String logInfo, AuthorizeToken authorizeToken, ResourceInfoDTO resourceInfo) throws Exception {
        if (LOG_RECORD) {
            JSONObject log = JSONObject.parseObject(logInfo);
            log.put("gk", authorizeToken.getToken());
            log.put("userId", authorizeToken.getAuthorizerId());
            log.put("userName", authorizeToken.getAuthorizerName());
            log.put("userType", authorizeToken.getAuthorizerType());
            log.put("serviceType", authorizeToken.getResourceType());
            log.put("serviceName", resourceInfo.getSourceName());
            log.put("serviceId", authorizeToken.getResourceId());
            log.put("serviceGroup", resourceInfo.getSourceGroupType());
            log.put("ipAddress", request.getRemoteAddr());
            asyncService.saveLogInfo(log.toJSONString());
        }
    }

    /**
     * The URL is rebuilt from the stored URL (mode 1) and the request URL (mode 2) via UnityUtils
     * only for a MAP-type model with a non-empty requestURL attribute; otherwise the stored URL is
     * used as is.
     */
    private String getProxyModelUrl(String url,Object requestUrl,Integer type){
        if(type==ServiceType.MAP.values && ObjectUtil.isNotEmpty(requestUrl)){
            url=UnityUtils.getRealUrlUtil(url,1)+UnityUtils.getRealUrlUtil(requestUrl.toString(),2);
        }
        return url;
    }

    //获取模型
    private JSONObject getProxyModelInfo(String gk) {
        Boolean hasKey = redisTemplateService.isHasKey("proxyModel" + ":" + gk);
        if (hasKey) {
            String info = redisTemplateService.getInfoByBoundValueOps("proxyModel" + ":" + gk);
            // Every backslash is removed before parsing, so an escaped JSON string stored in Redis
            // parses as an object, though backslashes inside values are lost as well.
            info = info.replaceAll("\\\\", "");
            JSONObject jsonObject = JSONObject.parseObject(info, JSONObject.class);
            return jsonObject;
        } else {
            return null;
        }

    }


    /**
     * Queues one statistics row per request; cleanMap later merges these rows by token and
     * persists them.
     */
    private void saveRecordInfo(AuthorizeToken authorizeToken, Map<String, Object> responeMap) {
        TempStatistics tempStatistics = new TempStatistics();
        authorizeToken.getToken();
        Integer exception = Integer.valueOf(responeMap.get("exception").toString());
        Double costTime = Double.valueOf(responeMap.get("costTime").toString());

        // Token properties are copied and the id is then cleared, so the inserted row does not
        // reuse the token's id.
        BeanUtils.copyProperties(authorizeToken, tempStatistics);
        tempStatistics.setId(null);
        tempStatistics.setAccessId(authorizeToken.getAuthorizerId());
        tempStatistics.setAccessType(authorizeToken.getAuthorizerType());
        tempStatistics.setAccessTime(new Date());
        tempStatistics.setAccessCount(1L);
        tempStatistics.setCostTime(costTime);
        // Only exceptional requests set the exception count to 1; the others keep the
        // TempStatistics default.
        if (exception == ResponseExceptionType.Exception.value) {
            tempStatistics.setException(1L);
        }
        // 存入redis临时列表
        BoundListOperations tempList = redisTemplate.boundListOps("tempList");
        tempList.rightPush(tempStatistics);
    }


    /**
     * Runs on the cron from scheduled.Task_AccessSave_cron and does nothing when enable is false.
     */
    @Scheduled(cron = "${scheduled.Task_AccessSave_cron}")
    @Transactional(rollbackFor = Exception.class)
    private void cleanMap() {
        if (enable){
            BoundListOperations tempList = redisTemplate.boundListOps("tempList");
            BoundListOperations logTempList = redisTemplate.boundListOps("logTempList");
            //日志处理
            if (logTempList.size() > 0) {
                // Pending logs in logTempList are flushed through AsyncService.saveLogInfoByTime.
                asyncService.saveLogInfoByTime();
            }
            //临时表处理
            Long size = tempList.size();
            if (size > 0) {
                List<TempStatistics> list = new ArrayList<>();
                // Pops exactly the size read above from the head, so rows pushed during the drain
                // stay for the next run.
                for (long index = 1; size >= index; index++) {
                    TempStatistics temp = (TempStatistics) tempList.leftPop();
                    list.add(temp);
                }
                if (size > 1) {
                    // Rows with the same token merge into one: counts, costTime and exception add
                    // up, and the later accessTime wins. For example, three rows for one token
                    // with costs 10, 20 and 30, one of them exceptional, become one row with count
                    // 3, cost 60 and exception 1.
                    list = list.stream().collect(Collectors.toMap(TempStatistics::getToken, item -> item, (v1, v2) -> {
                        v1.setAccessCount(v1.getAccessCount() + v2.getAccessCount());
                        v1.setCostTime(v1.getCostTime() + v2.getCostTime());
                        v1.setException(v1.getException() + v2.getException());
                        v1.setAccessTime(v2.getAccessTime());
                        return v1;
                    })).values().stream().collect(Collectors.toList());
                }
                System.out.println("正在存入临时表！共计【" + size + "】条！累加后共计【" + list.size() + "】条入库！");

                final List<TempStatistics> rows = list;
                try {
                    // All merged rows are inserted within a single transaction.
                    new TransactionTemplate(transactionManager).execute(status -> {
                        rows.forEach(f -> tempStatisticsMapper.insert(f));
                        return null;
                    });
                } catch (RuntimeException e) {
                    // On failure the merged rows go back to the tail of tempList before the
                    // exception is rethrown, so the next run retries them and merges them again
                    // with newer rows.
                    tempList.rightPushAll(rows.toArray());
                    throw e;
                }
            }

        }

    }


}
