/*
 * Wraps HTTP calls to two remote services: a cloud query service at the configured URL, and a
 * provincial service at the configured provincial URL. Cloud query calls and provincial GET
 * lookups go through getResponseData, which adds appkey, nodeid and a freshly signed token to each
 * request and sends the parameters as form data. Provincial submissions, statistics and the reset
 * call go through getSJResponseData, which posts a JSON string body without those headers. Both
 * paths throw on a blank reply, parse the body as a JSON object and return one top-level field
 * converted to the requested type. Endpoints and credentials are read from the injected
 * configuration service on each call.
 */
package com.garralin.ns.smart.znts.util;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.smart.znts.service.ICloudQueryConfigService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class CloudQueryHttpUtil {

    /**
     * Supplies the base URLs, app key and secret, node id, provincial service name and provincial
     * key that every public method reads.
     */
    @Resource
    private ICloudQueryConfigService cloudQueryConfig;

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @PostConstruct
    private void initConfig(){
    }

    /**
     * 默认cloud query请求头
     * @return
     */
    private Map<String,String> buildHeaders(){
        // A new UUID and the current time are taken on every call, so each request carries its own
        // token and no token is cached or reused.
        String random = UUID.randomUUID().toString();
        long time = System.currentTimeMillis();
        String token = JwtUtils.createJWT(random, cloudQueryConfig.getAppKey(), cloudQueryConfig.getAppSecret(), time);
        return MapUtil.builder("appkey",cloudQueryConfig.getAppKey())
                .put("nodeid",cloudQueryConfig.getNodeId())
                .put("token",token).build();
    }

    /**
     * 发送cloudQuery请求（主动查询）
     * @param userId
     * @param param
     * @param requestId
     * @param name
     * @return
     */
    public JSONObject sendCloudQuery(String userId,String param,String requestId,String name,String tag){
        // Hutool's Assert throws IllegalArgumentException with the given message when the value is
        // null, empty or whitespace, so no request is sent without a user id and a param.
        Assert.notBlank(userId,"用户id不能为空");
        Assert.notBlank(param,"参数param不能为空");
        if(cloudQueryConfig==null){
            initConfig();
        }
        String uuid = UUID.randomUUID().toString();
        String jwt = JwtUtils.createJWT(uuid, cloudQueryConfig.getAppKey(), cloudQueryConfig.getAppSecret(), System.currentTimeMillis());
        String url = cloudQueryConfig.getURL() + "/cloudQuery/v3/add";
        // analyzeType is always sent as "0", and tag is put even when it is null, while requestId
        // and name below are added only when they have text.
        Map<String, Object> requestParams = MapUtil.<String, Object>builder("userId", userId)
                .put("param", param)
                .put("tag",tag)
                .put("analyzeType","0")
                .build();

        if(StringUtils.isNotBlank(requestId)){
            requestParams.put("requestId",requestId);
        }
        if(StringUtils.isNotBlank(name)){
            requestParams.put("name",name);
        }

        // Uses the default result key "data", so the caller gets only that field of the reply as a
        // JSONObject, or null if the reply has no such field.
        return getResponseData(HttpMethod.POST, url, requestParams,JSONObject.class);
    }

    /**
     * 获取cloud query的结果信息
     * @param requestId cloudQueryid
     * @param metaJson 检索元数据
     * @param detailResultJson 结果数据
     * @return
     */
    public String getCloudQueryResultUrl(String requestId,String metaJson,String detailResultJson){
        String url = cloudQueryConfig.getURL() + "/cloudQuery/result/addResult";
        Map<String, Object> requestParams = MapUtil.<String, Object>builder("id", requestId)
                .put("metaJson", metaJson)
                .put("detailResultJson",detailResultJson)
                .build();
        // The reply's "data" field is returned as a String.
        return getResponseData(HttpMethod.POST, url, requestParams,String.class);
    }


    public String getCloudQueryDbUrl(String id) {
        String url = cloudQueryConfig.getURL() + "/cloudQuery/v3/getRecordById?id="+id;
        JSONObject jo = getResponseData(HttpMethod.GET, url, null, JSONObject.class);
        // A response without a data field leaves jo null, and null is then returned.
        return jo == null ? null : jo.getString("result");
    }

    /**
     * 获取cloud query的结果明细信息
     * @param queryId cloudQueryid
     * @return
     */
    public JSONObject getCloudQueryResultDetail(String queryId){
        String url = cloudQueryConfig.getURL() + "/cloudQuery/v3/getDetailRecordById";
        Map<String, Object> requestParams = MapUtil.<String, Object>builder("id", queryId).build();
        // The id travels as a form parameter of a GET request rather than inside the URL string.
        return getResponseData(HttpMethod.GET, url, requestParams,JSONObject.class);
    }

    /**
     * 通过RequestIds查询状态
     *
     * @return
     */
    public JSONArray getRecordStateByRequestIds(List<String> listRequestIds) {
        String url = cloudQueryConfig.getURL() + "/cloudQuery/v3/getRecordStateByRequestIds";
        // The ids are sent as one comma-joined parameter, e.g. ["a","b"] becomes requestIds=a,b; a
        // null list makes String.join throw NullPointerException before any request is made.
        Map<String, Object> requestParams = MapUtil.<String, Object>builder(
                "requestIds",String.join(",",listRequestIds)
        ).build();
        return getResponseData(HttpMethod.GET, url, requestParams,JSONArray.class);
    }

    /**
     * 通过服务位置获取响应
     * @param url
     * @param body
     * @return
     */
    private JSONObject getSJResponseData(String url,String body){
        // Shortcut that posts a JSON body and returns the reply's "data" field as a JSONObject.
        return getSJResponseData(url,body,"data",JSONObject.class);
    }

    /**
     * 通过服务位置获取响应
     * @param url
     * @param body
     * @return
     */
    private <T> T getSJResponseData(String url,String body,String resultKey,Class<T> clazz){
        // The body is posted as given, and the buildHeaders headers (appkey, nodeid, token) are
        // not attached on this path.
        String respBody = HttpUtil.createPost(url).body(body).execute().body();
        if (StrUtil.isBlank(respBody)) {
            throw new RuntimeException("接口请求失败");
        }
        // A reply that is not JSON makes fastjson throw here, and a missing resultKey yields null
        // rather than an error.
        JSONObject object = JSON.parseObject(respBody);
        return object.getObject(resultKey, clazz);
    }

    /**
     * 通过默认请求头获取响应
     * @param httpMethod
     * @param url
     * @param requestParams
     * @return
     */
    private <T> T getResponseData(HttpMethod httpMethod,String url,Map<String, Object> requestParams,Class<T> clazz) {
        // Fixes the result key to "data", the wrapper field used by the cloud query endpoints; the
        // provincial lookups call the five-argument form with "Results" instead.
        return getResponseData(httpMethod,url,requestParams,"data",clazz);
    }

    /**
     * 通过默认请求头获取响应
     * @param httpMethod
     * @param url
     * @param requestParams
     * @return
     */
    private <T> T getResponseData(HttpMethod httpMethod, String url, Map<String, Object> requestParams,String resultKey,Class<T> clazz) {
        // Only POST is mapped through; any other Spring HttpMethod, including PUT or DELETE, is
        // sent as GET.
        Method method = Method.GET;
        if(httpMethod == HttpMethod.POST){
            method = Method.POST;
        }
        // Headers are rebuilt for every request, so each call signs a new token; the form map
        // supplies the parameters for both POST and GET.
        String respBody = HttpUtil.createRequest(method, url).addHeaders(buildHeaders()).form(requestParams).execute().body();

        // A blank body, from an empty reply or a missing one, is turned into a RuntimeException so
        // callers never parse nothing.
        if (StrUtil.isBlank(respBody)) {
            throw new RuntimeException("接口请求失败");
        }
        JSONObject object = JSON.parseObject(respBody);
        return object.getObject(resultKey, clazz);
    }


    /**
     * 发送省级cloudQuery请求
     * @param params
     * @return
     */
    public String sendProvincialCloudQuery(JSONObject params) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        // Builds <provincialUrl>/rest/dtsp/<configured service name>/extension; e.g. with service
        // name svc the path ends in /rest/dtsp/svc/extension.
        String url = String.format("%s/rest/dtsp/%s/extension",cloudQueryConfig.getProvincialUrl(),cloudQueryConfig.getProvincialServiceName());
        // The params object is serialized to JSON and posted, and the reply's "UniqueTaskID" field
        // is returned as the task id used by the later result and status lookups.
        String resultData = getSJResponseData(url, JSONObject.toJSONString(params), "UniqueTaskID", String.class);

        return resultData;
    }

    /**
     * 发送省级cloudQuery请求
     * @param params
     * @return
     */
    public String sendProvincialCloudQuery(JSONObject params,String service) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        // Same as the one-argument form, but the service segment of the path comes from the caller
        // instead of the configuration.
        String url = String.format("%s/rest/dtsp/%s/extension",cloudQueryConfig.getProvincialUrl(),service);
        String resultData = getSJResponseData(url, JSONObject.toJSONString(params), "UniqueTaskID", String.class);

        return resultData;
    }

    /**
     * 发送省级cloudQuery请求
     * @param params
     * @return
     */
    public String sendProvincialCloudRule(JSONObject params, String service) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        // Targets the /rule endpoint of the given service instead of /extension, and still returns
        // the reply's "UniqueTaskID".
        String url = String.format("%s/rest/dtsp/%s/rule",cloudQueryConfig.getProvincialUrl(),service);
        String resultData = getSJResponseData(url, JSONObject.toJSONString(params), "UniqueTaskID",String.class);

        return resultData;
    }
    /**
     * 发送省级cloudQuery请求
     * @param params
     * @return
     */
    public String sendProvincialCloudRule(JSONObject params) {
        // Delegates with the configured provincial service name, so the path becomes
        // /rest/dtsp/<service name>/rule.
        return sendProvincialCloudRule(params,cloudQueryConfig.getProvincialServiceName());
    }

    /**
     * 获取省级cloud query相关数据
     * @return
     */
    public JSONArray getProvincialCloudQueryConfig(){
        if(cloudQueryConfig==null){
            initConfig();
        }

        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/findByName";
        Map<String, Object> params = MapUtil.<String, Object>builder("name", cloudQueryConfig.getProvincialServiceName()).build();
        // Provincial replies wrap their payload in "Results", so that key is passed instead of the
        // default "data".
        return getResponseData(HttpMethod.GET, url, params,"Results",JSONArray.class);
    }
    /**
     * 获取省级cloud query相关数据
     * @return
     */
    public JSONArray getProvincialCloudRuleConfig(){
        if(cloudQueryConfig==null){
            initConfig();
        }

        String url = cloudQueryConfig.getProvincialUrl() + "/rest/rule/getRules";
        // Rules are looked up by the configured service name under the "serviceName" parameter.
        Map<String, Object> params = MapUtil.<String, Object>builder("serviceName", cloudQueryConfig.getProvincialServiceName()).build();
        return getResponseData(HttpMethod.GET, url, params,"Results",JSONArray.class);
    }


    /**
     * 通过任务id获取结果数据
     * @param taskId
     * @return
     */
    public JSONArray getProvincialResultByTaskId(String taskId, String serviceIds){
        if(cloudQueryConfig==null){
            initConfig();
        }
        // serviceIds is passed through as one value; the method does not split or join it.
        Map<String, Object> params = MapUtil.<String, Object>builder("id", taskId).put("serviceId",serviceIds).build();
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/result/findResultByTaskId";
        return getResponseData(HttpMethod.GET,url,params,"Results",JSONArray.class);
    }
    /**
     * 通过任务id获取结果数据
     * @param taskId
     * @return
     */
    public JSONObject getProvincialRuleResultByTaskId(String taskId){
        if(cloudQueryConfig==null){
            initConfig();
        }
        Map<String, Object> params = MapUtil.<String, Object>builder("id", taskId).build();
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/result/rule/findResultByTaskId";
        // Unlike the extension lookup above, the rule result is read as a single JSONObject
        // instead of a JSONArray.
        return getResponseData(HttpMethod.GET,url,params,"Results",JSONObject.class);
    }

    /**
     * 统计受理和选址数据
     * @param analysisResult
     * @return
     */
    public JSONObject getProvincialLandStatistics(String serviceName, String analysisResult) {
        if(cloudQueryConfig==null){
            initConfig();
        }
        int analysisId = 123;
        // analysisResult is parsed into a JSONArray so it is embedded as a nested array rather
        // than a quoted string; invalid JSON makes fastjson throw before any request is sent.
        Map<String, Object> params = MapUtil.<String, Object>builder("AnalysisID", analysisId).
                put("analysisResult", JSONArray.parseArray(analysisResult)).
                put("ApplicationGUID",cloudQueryConfig.getProvincialKey()).
                build();
        // serviceName is placed directly into the path, e.g. serviceName abc yields
        // <provincialUrl>/rest/yzfx/abc/StatByResult.
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/yzfx/" + serviceName
                + "/StatByResult";

        // Posted as a raw JSON body without the signed headers, and only the "Results" field of
        // the reply is returned.
        return getSJResponseData(url, JSONObject.toJSONString(params),"Results",JSONObject.class);

    }




    /**
     * 重置状态
     * @return
     */
    public JSONObject resetProvincialCloudQuery(String  id, String  serviceId) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        Map<String, Object> params = MapUtil.<String, Object>builder("taskId", id).put("serviceId",serviceId).build();
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/"+ cloudQueryConfig.getProvincialServiceName() + "/extension/reset";
        // Uses the two-argument overload, so this reply is read from "data", not from "Results"
        // like the other provincial calls.
        return getSJResponseData(url, JSONObject.toJSONString(params));
    }

    /**
     * 获取结果图
     * @param id
     * @return
     */
    public JSONArray getProvincialImages(String id, String serviceId) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        Map<String, Object> params = MapUtil.<String, Object>builder("id", id).put("serviceId",serviceId).build();
        // Result images are looked up by task id plus service id, and the "Results" array is
        // returned.
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/result/findImageByServiceId";
        return getResponseData(HttpMethod.GET,url,params,"Results",JSONArray.class);
    }

    /**
     * 获取所有provincialService的结果状态
     * @param cloudqueryId
     * @return
     */
    public JSONArray getProvincialStatusByTaskId(String cloudqueryId) {
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/result/findStatusByTaskId";
        Map<String, Object> params = MapUtil.<String, Object>builder("id", cloudqueryId).build();
        // Returns the "Results" array of status entries for the given task id, or null if the
        // reply lacks that field.
        return getResponseData(HttpMethod.GET,url,params,"Results",JSONArray.class);

    }

}
