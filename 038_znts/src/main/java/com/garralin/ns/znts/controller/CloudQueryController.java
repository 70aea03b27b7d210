/*
 * Exposes the cloud query features over HTTP under /cloudQuery and delegates all real work to five
 * injected services. National queries go to the national service, provincial queries and
 * configuration to the provincial service, and records, statistics and PDF export to the record
 * and statistics services. Each handler wraps the service result in RestResult.success. Only
 * addOne catches exceptions, so elsewhere a service exception leaves the handler unhandled.
 * Handlers that declare a token header need it on the request; Spring rejects a request that lacks
 * it before the method runs.
 */
package com.garralin.ns.znts.controller;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.znts.dto.AppCloudQueryParam;
import com.garralin.ns.znts.dto.WebCloudQueryParam;
import com.garralin.ns.znts.entity.CloudQuery;
import com.garralin.ns.znts.entity.CloudQueryNode;
import com.garralin.ns.znts.entity.CloudQueryStatistics;
import com.garralin.ns.znts.entity.MultiMapConfig;
import com.garralin.ns.znts.service.CloudQueryService;
import com.garralin.ns.znts.service.CloudQueryStatisticsService;
import com.garralin.ns.znts.service.MultiMapConfigService;
import com.garralin.ns.znts.service.NationalCloudQueryService;
import com.garralin.ns.znts.service.ProvincialCloudQueryService;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "云查询相关接口")
@RestController
@CrossOrigin
@RequestMapping("/cloudQuery")
public class CloudQueryController {

    @Resource
    private CloudQueryStatisticsService cloudQueryStatisticsService;
    @Resource
    private NationalCloudQueryService nationalCloudQueryService;
    @Resource
    private ProvincialCloudQueryService provincialCloudQueryService;
    @Resource
    private MultiMapConfigService multiMapConfigService;
    @Resource
    private CloudQueryService cloudQueryService;

    /**
     * Mobile national query: the form fields are bound into AppCloudQueryParam and the service's
     * JSON reply is returned as is.
     */
    @ApiOperation("国家级 - 查询（移动端使用）")
    @ApiOperationSupport(order =  1)
    @PostMapping("/addOne.action")
    public RestResult<JSONObject> addOne(AppCloudQueryParam appCloudQueryParam){
        try{
            return RestResult.success(nationalCloudQueryService.sendAppCloudQuery(appCloudQueryParam));
        }catch (Exception ex){
            // Any exception becomes an error result that carries the exception's localized
            // message, so the caller never sees a raw server failure from this endpoint.
            return RestResult.error(200,ex.getLocalizedMessage());
        }
    }

    /**
     * Looks up one record by primary key and returns it in a list: one element when found, an
     * empty list when not, so callers always get a list.
     */
    @ApiOperation("国家级 - 查询（移动端使用）")
    @ApiOperationSupport(order =  1)
    @PostMapping("/queryById.action")
    public RestResult<List<CloudQuery>> queryById(@RequestParam String cloudId){
        List<CloudQuery> result = new ArrayList<>();
        CloudQuery cloudQuery = cloudQueryService.getById(cloudId);
        if(cloudQuery!=null){
            result.add(cloudQuery);
        }
        return RestResult.success(result);
    }

    /**
     * The cloudids string is handed to the service unparsed; how several ids are split is up to
     * the service.
     */
    @ApiOperation("查询db地址（移动端使用）")
    @ApiOperationSupport(order = 1)
    @GetMapping("/getCloudQueryDbUrl.action")
    public RestResult<JSONArray> getCloudQueryDbUrl(@RequestParam String cloudids){
        return RestResult.success(cloudQueryService.getCloudQueryDbUrl(cloudids));
    }

    /**
     * Web national query: WebCloudQueryParam is bound from request parameters and the service
     * returns a string result for the new query.
     */
    @ApiOperation("国家级 - 查询")
    @ApiOperationSupport(order =  1)
    @PostMapping("/addGJCloudQueryWeb.action")
    public  RestResult<String> sendWebNationalCloudQuery(@RequestHeader("token") String token, WebCloudQueryParam webCloudQueryParam)throws Exception {
       return RestResult.success(nationalCloudQueryService.sendCloudQuery(webCloudQueryParam));
    }

    /**
     * The requestId from the earlier query and a type select which result-detail URL the service
     * builds.
     */
    @ApiOperation("国家级 - web 端结果页 url")
    @ApiOperationSupport(order = 2)
    @GetMapping("/getGJCloudQueryIframe.action")
    public RestResult<String> getWebNationalCloudQueryResultUrl(@RequestHeader("token") String token,
                                                                String requestId,
                                                                String type)throws Exception{
        return RestResult.success(nationalCloudQueryService.getResultDetailUrl(requestId,type));
    }

    /**
     * displaySet may be absent, in which case null is passed to the service.
     */
    @ApiOperation("国家级 - 查询项")
    @ApiOperationSupport(order = 3)
    @GetMapping("/queryMyCloudItem.json")
    public RestResult<List<CloudQueryNode>> getCloudQueryItem(@RequestHeader("token") String token,Integer displaySet)throws Exception{
        return RestResult.success(nationalCloudQueryService.getCloudQueryItem(displaySet));
    }

    /**
     * Provincial query: unlike the national one, the parameters arrive as a JSON body and the
     * whole map goes to the service.
     */
    @ApiOperation("省级 - 查询")
    @ApiOperationSupport(order = 4)
    @PostMapping("/addSJCloudQuery.action")
    public RestResult<String> addWebCloudQuery(@RequestHeader("token") String token, @RequestBody Map<String, Object> params) throws Exception{
        return RestResult.success(provincialCloudQueryService.sendCloudQuery(params));
    }

    @ApiOperation("省级 - 查询配置")
    @ApiOperationSupport(order = 5)
    @GetMapping("/getSJCloudQueryConfig.action")
    public RestResult<List<Map<String, Object>>> getSJCloudQueryConfig(@RequestHeader("token") String token) throws Exception{
        return RestResult.success(provincialCloudQueryService.getCloudQueryConfig());
    }

    /**
     * Same configuration as getSJCloudQueryConfig, but wrapped for the mobile client in a map with
     * Results, Message and StatusCode keys, all inside RestResult.
     */
    @ApiOperation("省级 - 查询配置（移动端使用）")
    @ApiOperationSupport(order = 5)
    @GetMapping("/getSJCloudQueryConfigApp.action")
    public RestResult<Map> getSJCloudQueryConfigApp(@RequestHeader("token") String token) throws Exception{
        List<Map<String, Object>> config = provincialCloudQueryService.getCloudQueryConfig();
        // The cast makes the builder's value type Object, so the later String values for Message
        // and StatusCode can be put into the same map.
        return RestResult.success(MapUtil.builder("Results", (Object) config)
                .put("Message", "success")
                .put("StatusCode", "200")
                .build());
    }

    /**
     * Both ids are optional request parameters and go to the service as given, null when missing.
     */
    @ApiOperation("省级 - 查询结果")
    @ApiOperationSupport(order = 6)
    @GetMapping("/getCloudQueryInfo.action")
    public RestResult<JSONArray> getCloudQueryResult(@RequestHeader("token") String token, String id,String serviceId){
        return RestResult.success(provincialCloudQueryService.getCloudQueryInfo(id, serviceId));
    }

    /**
     * Triggers a refresh of the provincial query items; success only means the service call
     * returned without throwing.
     */
    @ApiOperation("省级 - 更新云查询项")
    @ApiOperationSupport(order = 7)
    @GetMapping("/updateSJCloudQueryConfig.action")
    public RestResult<Boolean> updateSJCloudQueryConfig(@RequestHeader("token") String token)throws Exception{
        provincialCloudQueryService.updateCloudQueryConfig();
        return RestResult.success(true);
    }

    /**
     * Resubmits an existing provincial query; id is required, serviceId is optional.
     */
    @ApiOperation("省级 - 重新提交")
    @ApiOperationSupport(order = 8)
    @PostMapping("/resetSJCloudQuery.action")
    public RestResult<JSONObject> resetCloudQuery(@RequestHeader("token") String token,@RequestParam String id, String serviceId){
        return RestResult.success(provincialCloudQueryService.resetCloudQuery(id, serviceId));
    }

    @ApiOperation("省级 - 获取图片")
    @ApiOperationSupport(order = 9)
    @GetMapping("/getCloudQueryImg.action")
    public RestResult<JSONArray> getProvincialImages(@RequestHeader("token") String token,String id, String serviceId){
        return RestResult.success(provincialCloudQueryService.getProvincialImages(id, serviceId));
    }

    /**
     * Returns the multi-layer map configuration stored under the given key.
     */
    @ApiOperation("配置 - 多图层配置")
    @ApiOperationSupport(order = 10)
    @GetMapping("/multiMap/getMultiMapConfig")
    public RestResult<MultiMapConfig> getMultiMapConfig(@RequestHeader("token") String token, String key){
        return RestResult.success(multiMapConfigService.getByKey(key));
    }

    /**
     * Saves the ids sent as form fields, bound into a CloudQueryStatistics object.
     */
    @ApiOperation("统计 - 保存相关id")
    @ApiOperationSupport(order = 11)
    @PostMapping("/statis/saveQueryId")
    public RestResult<Boolean> addStatistics(CloudQueryStatistics statistics){
        cloudQueryStatisticsService.addStatistics(statistics);
        return RestResult.success(true);
    }

    /**
     * The raw request body is passed on as a string, unparsed. The serviceName path segment and
     * the optional dtspId parameter are passed with it.
     */
    @ApiOperation("统计 - 获取统计")
    @ApiOperationSupport(order = 12)
    @PostMapping("/statis/{serviceName}")
    public RestResult<Map<String, Object>> statisticsByServiceName2(
            @RequestBody String analysisResult,
            @ApiParam("省级服务Id（默认取系统配置参数 geoServerOpen-dtsp）") @RequestParam(value = "dtspId",required = false) String serviceId,
            @PathVariable("serviceName") String serviceName) {
        return RestResult.success(provincialCloudQueryService.statisticsByServiceName(serviceName, serviceId, analysisResult));
    }

    /**
     * taskId and dataId must be present; type may be left out, in which case null is passed.
     */
    @ApiOperation("统计 - 获取最新统计")
    @ApiOperationSupport(order = 13)
    @GetMapping("/statis/query")
    public RestResult<CloudQueryStatistics> queryId(
            @ApiParam(value = "任务id",required = true)
            @RequestParam String taskId,
            @ApiParam(value = "数据id",required = true)
            @RequestParam String dataId,
            @ApiParam(value = "类型（0、国家级；1、省级）", required = true)
            @RequestParam(value = "type",required = false) Integer type
    ) {
        return RestResult.success(cloudQueryStatisticsService.getLatest(taskId,dataId, type));
    }

    /**
     * update is reduced to a boolean: only the value 1 gives true, so update=1 → true, while
     * update=2 or no update → false.
     */
    @ApiOperation("统计 - 任务图斑云查询")
    @ApiOperationSupport(order = 14)
    @GetMapping("/task/queryData")
    public RestResult<Object> taskQueryDataId(@RequestParam String dataId, @RequestParam String taskId, @RequestParam Integer type, String requestId, Integer update, String param) {
        return RestResult.success(cloudQueryStatisticsService.queryByDataId(dataId, taskId, requestId, update != null && update == 1, type, param));
    }

    /**
     * Only requestId and templateId are required; jsonParam and nodeId are null when not sent.
     */
    @ApiOperation("导出 - pdf 文档")
    @ApiOperationSupport(order = 15)
    @GetMapping("/exportPdf")
    public RestResult<String> exportPdf(@RequestParam String requestId, @RequestParam String templateId, @RequestParam(value = "jsonParam", required = false) String jsonParam, @RequestParam(value = "nodeId", required = false) String nodeId) {
        return RestResult.success(cloudQueryStatisticsService.exportPdf(requestId, templateId, jsonParam, nodeId));
    }

}
