/*
 * Wraps two remote HTTP services behind one Spring component: a cloud-query service at the
 * configured URL and a provincial service at the configured provincial URL. Each public method
 * builds a URL and a parameter map from the caller's arguments and ICloudQueryConfigService
 * values, then passes them to one of the private getResponseData overloads. Those overloads send
 * the request, reject a blank reply body, parse the reply as JSON and return one named top-level
 * field ("data" by default, otherwise "Results" or "UniqueTaskID") converted to the requested
 * type. Form requests carry freshly signed headers on every call, while JSON-body POSTs are sent
 * without them.
 */
package com.garralin.ns.znts.util;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.znts.service.ICloudQueryConfigService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class CloudQueryHttpUtil {

    @Resource
    private HttpClient httpClient;
    @Resource
    private ICloudQueryConfigService cloudQueryConfig;

    @PostConstruct
    private void initConfig(){
    }

    /**
     * A new token is created on each call from a random UUID, the app key and secret and the
     * current time, so no two requests share a token. The three headers are appkey, nodeid and
     * token.
     */
    private Map<String,String> buildHeaders(){
        String token = JwtUtils.createJWT(UUID.randomUUID().toString(),
                cloudQueryConfig.getAppKey(),
                cloudQueryConfig.getAppSecret(), System.currentTimeMillis());
        return MapUtil.builder("appkey", cloudQueryConfig.getAppKey()).put("nodeid", cloudQueryConfig.getNodeId()).put("token", token).build();
    }

    /**
     * 发起云查询
     * @param userId 用户id
     * @param param 查询参数
     * @param requestId 请求id，可为空
     * @param name 名称，可为空
     * @param tag 标签
     * @return 接口返回的data
     */
    public JSONObject sendCloudQuery(String userId, String param,String requestId,String name,String tag) {
        // These hutool Assert checks throw IllegalArgumentException before any network call when
        // userId or param is null, empty or whitespace only.
        Assert.notBlank(userId, "用户id不能为空");
        Assert.notBlank(param, "参数param不能为空");
        if (cloudQueryConfig == null) {
            initConfig();
        }
        String url = cloudQueryConfig.getURL()+"/cloudQuery/v3/add";
        // analyzeType is always sent as "0".
        Map<String, Object> requestParams = MapUtil.<String, Object>builder("userId", userId).put("param", param).put("tag", tag)
                .put("analyzeType","0")
                .build();
        // Optional keys are added only when non-blank, so a blank requestId or name is left out of
        // the form instead of being sent empty. The key sent for requestId is lowercase
        // "requestid".
        if(StringUtils.isNotBlank(requestId)){
            requestParams.put("requestid",requestId);
        }
        if(StringUtils.isNotBlank(name)){
            requestParams.put("name",name);
        }

        return getResponseData(HttpMethod.POST, url, requestParams,JSONObject.class);
    }

    /**
     * 提交结果到云查询接口
     * @param requestId 发起入库通知的云查询id
     * @param metaJson 成果文件列表
     * @param detailResultJson 分析结果详情
     */
    public String getCloudQueryResultUrl(String requestId,String metaJson, String detailResultJson) {
        // The reply's "data" field comes back as a String, or null when the reply has no "data"
        // field.
        String url = cloudQueryConfig.getURL() + "/cloudQuery/result/addResult";
        Map<String, Object> requestParams = MapUtil.<String, Object>builder("id", requestId)
                .put("metaJson", metaJson)
                .put("detailResultJson", detailResultJson)
                .build();
        return getResponseData(HttpMethod.POST, url, requestParams,String.class);
    }

    /**
     * 根据云查询id，获取从云查询入库的成果数据
     * @param id 云查询id
     */
    public String getCloudQueryDbUrl(String id) {
        // The id travels only in the query string, so no form parameters are passed.
        String url = cloudQueryConfig.getURL() + "/cloudQuery/v3/getRecordById?id="+id;
        JSONObject jo = getResponseData(HttpMethod.GET, url, null, JSONObject.class);
        // Only the "result" field of the reply's "data" object is returned. A reply without a
        // "data" field leaves jo null, and null is then returned.
        return jo == null ? null : jo.getString("result");
    }



    /**
     * 根据云查询id，获取云查询结果详情
     * @param queryId 云查询id
     */
    public JSONObject getCloudQueryResultDetail(String queryId) {
        // For a GET, hutool appends the form map to the URL as query parameters, so the request
        // becomes ".../getDetailRecordById?id=<queryId>".
        String url = cloudQueryConfig.getURL() + "/cloudQuery/v3/getDetailRecordById";
        Map<String, Object> requestParams = MapUtil.<String, Object>builder("id", queryId)
                .build();
        return getResponseData(HttpMethod.GET, url, requestParams,JSONObject.class);
    }

    /**
     * A shortcut for a JSON-body POST that reads "data" as a JSONObject. It is used by the reset
     * call.
     */
    private JSONObject getResponseData(String url, String body) {
        return getResponseData(url, body, "data", JSONObject.class);
    }

    /**
     * The raw string is posted as the body with no signed headers. A blank reply throws
     * RuntimeException, non-JSON text makes fastjson's parse throw, and a missing resultKey yields
     * null.
     */
    private <T> T getResponseData(String url, String body, String resultKey, Class<T> clazz) {
        String respBody = HttpUtil.createPost(url)
                .body(body)
                .execute().body();
        if(StrUtil.isBlank(respBody)) {
            throw new RuntimeException("接口请求失败");
        }
        JSONObject object = JSON.parseObject(respBody);
        return object.getObject(resultKey, clazz);
    }

    private <T> T getResponseData(HttpMethod httpMethod, String url, Map<String,Object> requestParams, Class<T> clazz) {
        return getResponseData(httpMethod, url, requestParams, "data", clazz);
    }

    /**
     * Only POST maps to a POST request. Any other HttpMethod value, PUT or DELETE included, is
     * sent as a GET.
     */
    private <T> T getResponseData(HttpMethod httpMethod, String url, Map<String,Object> requestParams, String resultKey, Class<T> clazz) {
        Method method = Method.GET;
        if(httpMethod==HttpMethod.POST) {
            method = Method.POST;
        }
        // Passing true to headerMap makes the signed headers replace any existing headers of the
        // same name. The headers are rebuilt for every request, so each request gets a fresh
        // token.
        String respBody = HttpUtil.createRequest(method, url)
                .headerMap(buildHeaders(), true)
                .form(requestParams)
                .execute().body();
        if(StrUtil.isBlank(respBody)) {
            throw new RuntimeException("接口请求失败");
        }
        JSONObject object = JSON.parseObject(respBody);
        return object.getObject(resultKey, clazz);
    }



    /**
     * 发起国土云查询
     * @param params 请求参数
     * @return 任务编号
     */
    public String sendProvincialCloudQuery(JSONObject params) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        // For a provincial URL "P" and service name "S", the target becomes
        // "P/rest/dtsp/S/extension".
        String url = String.format("%s/rest/dtsp/%s/extension",cloudQueryConfig.getProvincialUrl(), cloudQueryConfig.getProvincialServiceName());
        // The params object is serialized to JSON text as the body, and the task number is read
        // from the reply's top-level "UniqueTaskID".
        return getResponseData(url, JSONObject.toJSONString(params),"UniqueTaskID", String.class);
    }

    /**
     * 按配置的服务名获取云查询服务信息
     * @return 云查询服务信息
     */
    public JSONArray getProvincialCloudQueryConfig() {
        if(cloudQueryConfig == null){
            initConfig();
        }
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/findByName";
        Map<String, Object> params = MapUtil.<String, Object>builder("name", cloudQueryConfig.getProvincialServiceName()).build();
        // The service is looked up by the configured service name. The reply's "Results" array is
        // returned instead of "data".
        return getResponseData(HttpMethod.GET, url, params, "Results", JSONArray.class);
    }

    /**
     * 根据任务编号获取云查询结果
     * @param taskId 云查询id
     * @return 查询id查询到的结果信息
     */
    public JSONArray getProvincialResultByTaskId(String taskId) {
        if(cloudQueryConfig == null){
            initConfig();
        }
        // dtspId always comes from configuration, not from the caller.
        Map<String, Object> params = MapUtil.<String, Object>builder("id", taskId)
                .put("dtspId",cloudQueryConfig.getProvincialServiceId())
                .build();
        String url = cloudQueryConfig.getProvincialUrl()+"/rest/dtsp/result/findResultByTaskId";
        return getResponseData(HttpMethod.GET, url, params,"Results",JSONArray.class);
    }

    /**
     * 国土云地块统计
     * @param serviceName 服务名
     * @param analysisResult details
     * @return 统计结果
     */
    public JSONObject getProvincialLandStatistics(String serviceName, String analysisResult) {
        if(cloudQueryConfig ==  null) {
            initConfig();
        }
        // analysisResult is parsed into a JSONArray so that it is nested as a real array in the
        // serialized body instead of as a quoted string. A string that is not a JSON array makes
        // parseArray throw before any request is made.
        Map<String, Object> params = MapUtil.<String, Object>builder("AnalysisID", 123)
                .put("analysisResult",JSONArray.parseArray(analysisResult))
                .put("ApplicationGUID",cloudQueryConfig.getProvincialKey())
                .build();
        // Unlike the other provincial endpoints, the service name in this path comes from the
        // caller rather than from configuration.
        String url = String.format("%s/rest/yzfx/%s/StatByResult",cloudQueryConfig.getProvincialUrl(), serviceName);
        return getResponseData(url, JSONObject.toJSONString(params),"Results",JSONObject.class);
    }

    /**
     * 重置一个已提交成功的查询
     * @param id 已提交成功的云查询任务编号
     * @param serviceId serviceId
     */
    public JSONObject resetProvincialCloudQuery(String id, String serviceId) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        Map<String, Object> params = MapUtil.<String, Object>builder("taskId", id)
                .put("serviceId",serviceId).build();
        // The reset path is the extension path with "/reset" appended. The two-argument overload
        // reads the reply's "data" object.
        String url = String.format("%s/rest/dtsp/%s/extension/reset", cloudQueryConfig.getProvincialUrl(), cloudQueryConfig.getProvincialServiceName());
        return getResponseData(url, JSONObject.toJSONString(params));
    }

    /**
     * 获取云查询后的图片
     * @param id 云查询id
     * @param serviceId serviceId
     * @return 返回云查询后的图片
     */
    public JSONArray getProvincialImages(String id, String serviceId) {
        if (cloudQueryConfig == null) {
            initConfig();
        }
        Map<String, Object> params = MapUtil.<String, Object>builder("id", id)
                .put("serviceId",serviceId).build();
        // This is a signed GET with id and serviceId as query parameters. It returns the reply's
        // "Results" array.
        String url = cloudQueryConfig.getProvincialUrl() + "/rest/dtsp/result/findImageByServiceId";
        return getResponseData(HttpMethod.GET, url, params, "Results", JSONArray.class);
    }
}
