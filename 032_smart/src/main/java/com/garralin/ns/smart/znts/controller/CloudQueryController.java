/*
 * Spring REST controller that serves cloud-query endpoints under /cloudQuery for national-level,
 * provincial-level and combined national-plus-provincial queries. It also serves result lookups,
 * statistics, multi-map configuration and report export. Each handler passes its request data to
 * one or more injected services and wraps the result, mostly in RestResult, or in
 * BaseObjectResponse for a few legacy ".action" endpoints. The controller keeps no state beyond
 * those services, so the handlers need no call order among themselves. Error handling varies by
 * endpoint: some catch exceptions and turn them into error envelopes, while others declare throws
 * Exception and leave the failure to Spring's exception handling.
 */
package com.garralin.ns.smart.znts.controller;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.smart.znts.dto.AppCloudQueryParam;
import com.garralin.ns.smart.znts.dto.CloudQueryDTO;
import com.garralin.ns.smart.znts.dto.WebCloudQueryParam;
import com.garralin.ns.smart.znts.dto.WebCombineCloudQueryParam;
import com.garralin.ns.smart.znts.entity.CloudQuery;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;
import com.garralin.ns.smart.znts.entity.CloudQueryStatistics;
import com.garralin.ns.smart.znts.entity.MultiMapConfig;
import com.garralin.ns.smart.znts.service.CloudQueryItemSjService;
import com.garralin.ns.smart.znts.service.CloudQueryRecordService;
import com.garralin.ns.smart.znts.service.CloudQueryService;
import com.garralin.ns.smart.znts.service.CloudQueryStatisticsService;
import com.garralin.ns.smart.znts.service.CombineCloudQueryService;
import com.garralin.ns.smart.znts.service.IExportCloudDOCService;
import com.garralin.ns.smart.znts.service.MultiMapConfigService;
import com.garralin.ns.smart.znts.service.NationalCloudQueryService;
import com.garralin.ns.smart.znts.service.ProvincialCloudQueryService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RestResult;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "云查询相关接口")
@RestController
@CrossOrigin
@RequestMapping(value = "/cloudQuery")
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
    @Resource
    private CloudQueryRecordService cloudQueryRecordService;
    @Resource
    private CombineCloudQueryService combineCloudQueryService;
    @Resource
    private IExportCloudDOCService exportCloudDOCService;
    @Resource
    private CloudQueryItemSjService cloudQueryItemSjService;
    @ApiOperation("国家级 - 查询（移动端使用）")
    @ApiOperationSupport(order = 1)
    @PostMapping("/addOne.action")
    public RestResult<JSONObject> addOne(AppCloudQueryParam appCloudQueryParam){
        // Any exception from the service becomes RestResult.error built with the numeric code 200
        // and the exception's localized message. Nothing is rethrown.
        try {
            return RestResult.success(nationalCloudQueryService.sendAppCloudQuery(appCloudQueryParam));
        }catch (Exception ex){
            return RestResult.error(200,ex.getLocalizedMessage());
        }
    }

    /**
     * Looks up a single record, but always answers with a list for the mobile client.
     */
    @ApiOperation("国家级 - 查询（移动端使用）")
    @ApiOperationSupport(order = 1)
    @PostMapping("/queryById.action")
    public RestResult<List<CloudQuery>> queryById(@RequestParam String cloudId){
        List<CloudQuery> result=new ArrayList<>();
        CloudQuery cloudQuery = cloudQueryService.getById(cloudId);
        // A missing record gives an empty list rather than null, so a client can test the size
        // instead of checking for null.
        if(cloudQuery!=null){
            result.add(cloudQuery);
        }
        return RestResult.success(result);
    }

    /**
     * The cloudids string goes to the service unchanged. Any splitting or validation of it happens
     * there.
     */
    @ApiOperation("查询db地址（移动端使用）")
    @ApiOperationSupport(order = 1)
    @GetMapping(value="/getCloudQueryDbUrl.action")
    public RestResult<JSONArray> getCloudQueryDbUrl(@RequestParam String cloudids) {
        return RestResult.success(cloudQueryService.getCloudQueryDbUrl(cloudids));
    }

    @ApiOperation("国家级 - 查询")
    @ApiOperationSupport(order = 1)
    @PostMapping("/addGJCloudQueryWeb.action")
    public RestResult<String> sendWebNationalCloudQuery(@RequestHeader("Access_token") String token,
            WebCloudQueryParam webCloudQueryParam) throws Exception{
        return RestResult.success(nationalCloudQueryService.sendCloudQuery(webCloudQueryParam));
    }

    /**
     * Combined query. The JSON in queryInfo is parsed into a parameter object, then the separate
     * wkt, width and height request parameters are laid over it before the query is sent.
     */
    @ApiOperation("国家级和省级组合 - 查询")
    @ApiOperationSupport(order = 1)
    @PostMapping("/addCombineCloudQueryWeb.action")
    public RestResult<String> sendWebCombineCloudQuery(@RequestHeader("Access_token") String token,
            @ApiParam(value = "wkt 字符串", required = true)@RequestParam(name="wkt", required=true) String wkt,
            @ApiParam(value = "高度", required = false)@RequestParam(name="height", required=false) Integer height,
            @ApiParam(value = "宽度", required = false)@RequestParam(name="width", required=false) Integer width,
            @ApiParam(value = "组查询Json", required = true)@RequestParam(name="queryInfo", required=true) String queryInfo) throws Exception {
        WebCombineCloudQueryParam webCombineCloudQueryParam = null;
        // wkt is checked first, so a blank geometry is rejected before any JSON parsing is
        // attempted.
        if(StringUtils.isBlank(wkt)){
            return RestResult.error("wkt参数数据不能为空！");
        }
        // A blank queryInfo and a malformed queryInfo give different error messages. Only text
        // that Gson can map onto WebCombineCloudQueryParam gets past this block.
        if(StringUtils.isNotBlank(queryInfo)){
            try {
                Gson gson = new Gson();
                webCombineCloudQueryParam = gson.fromJson(queryInfo.toString(), WebCombineCloudQueryParam.class);
            }catch (Exception e){
                // The parse error is printed to stderr, and the caller gets only a generic message
                // saying the queryInfo data is incorrect.
                e.printStackTrace();
                return RestResult.error("queryInfo参数数据不正确！");
            }
        }else{
            return RestResult.error("queryInfo参数数据不能为空！");
        }
        // wkt is set after parsing, so the request parameter always replaces any wkt the JSON
        // carried.
        webCombineCloudQueryParam.setWkt(wkt);
        // Only a positive width overrides the parsed value. For example, width=800 sets 800, while
        // width=0, width=-5 or an absent width leave whatever the JSON or the class default gave.
        if(width != null && width!=0 && width>0){
            webCombineCloudQueryParam.setWidth(width);
        }
        // Height follows the same rule as width. Only a value above zero replaces the parsed one.
        if(height != null && height!=0 && height>0){
            webCombineCloudQueryParam.setHeight(height);
        }

        return RestResult.success(combineCloudQueryService.sendCloudQuery(webCombineCloudQueryParam));
    }

    /**
     * requestId and type are optional bindings here, so either may reach the service as null.
     */
    @ApiOperation("国家级 - web 端结果页 url")
    @ApiOperationSupport(order = 2)
    @GetMapping(value = "/getGJCloudQueryIframe.action")
    public RestResult<String> getWebNationalCloudQueryResultUrl(@RequestHeader("Access_token") String token,
            String requestId, String type) throws Exception{
        return RestResult.success(nationalCloudQueryService.getResultDetailUrl(requestId,type));
    }

    /**
     * Legacy envelope endpoint that accepts both GET and POST. It returns the national result
     * detail for a requestId.
     */
    @ApiOperation("国家级 - web 端结果集")
    @ApiOperationSupport(order = 2)
    @RequestMapping(value = "getGJCloudQueryResultsById.action", method = {
            RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody BaseObjectResponse getGJCloudQueryResultsById(HttpServletRequest request,
            @RequestParam String requestId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Object jsonObject = nationalCloudQueryService.getResultDetail(requestId);
            response.setData(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("国家级 - 查询项")
    @ApiOperationSupport(order = 3)
    @GetMapping(value = "/queryMyCloudItem.json")
    public RestResult<List<CloudQueryNode>> getCloudQueryItem(@RequestHeader("Access_token") String token,
            Integer displaySet) throws Exception{
        return RestResult.success(nationalCloudQueryService.getCloudQueryItem(displaySet));
    }

    /**
     * Calls getCloudMeta with a null argument. Any exception is printed and answered with a fixed
     * failure message that does not include the exception text.
     */
    @ApiOperation("国家级 - 查询项 -元数据")
    @RequestMapping(
            value = "/getGJCloudMeta.action",
            produces = "application/json;charset=UTF-8")
    public @ResponseBody RestResult<LinkedHashMap<String, List<CloudQueryItem>>> getGJCloudMeta(HttpServletRequest request) {
        try {
            return RestResult.success(nationalCloudQueryService.getCloudMeta(null));
        }catch (Exception e){
            e.printStackTrace();
            return RestResult.error("查询失败");
        }
    }

    @ApiOperation("省级 - 查询配置")
    @ApiOperationSupport(order = 5)
    @GetMapping(value="/getSJCloudMeta.action")
    public RestResult<LinkedHashMap<String,List<CloudQueryItemSj>>> getSJCloudMeta(@RequestHeader("Access_token") String token) throws Exception{
        return RestResult.success(provincialCloudQueryService.getCloudQueryMeta());
    }

    @ApiOperation("省级 - 云审批规则元-元数据")
    @ApiOperationSupport(order = 5)
    @GetMapping(value="/getSJRuleMeta.action")
    public RestResult<JSONArray> getSJRuleMeta(@RequestHeader("Access_token") String token) throws Exception{
        return RestResult.success(provincialCloudQueryService.getCloudRuleMeta());
    }

    /**
     * Provincial query. The JSON request body is bound into a generic map and handed over whole.
     */
    @ApiOperation("省级 - 查询")
    @ApiOperationSupport(order = 4)
    @PostMapping(value = "/addSJCloudQuery.action")
    public RestResult<String> addWebCloudQuery(@RequestHeader("Access_token") String token,
            @RequestBody Map<String, Object> params) throws Exception{
        return RestResult.success(provincialCloudQueryService.sendCloudQuery(params));
    }

    /**
     * Calls the same service method as addSJCloudQuery with the same kind of body. The two
     * endpoints differ only in path and documentation, so any difference between a query and a
     * rule check must come from the contents of params.
     */
    @ApiOperation("省级 - 云审批")
    @ApiOperationSupport(order = 4)
    @PostMapping(value = "/addSJCloudRule.action")
    public RestResult<String> addSJCloudRule(@RequestHeader("Access_token") String token,
            @RequestBody Map<String, Object> params) throws Exception{
        return RestResult.success(provincialCloudQueryService.sendCloudQuery(params));
    }

    @ApiOperation("省级 - 查询配置")
    @ApiOperationSupport(order = 5)
    @GetMapping(value="/getSJCloudQueryConfig.action")
    public RestResult<List<Map<String,Object>>> getSJCloudQueryConfig(@RequestHeader("Access_token") String token) throws Exception{
        return RestResult.success(provincialCloudQueryService.getCloudQueryConfig());
    }


    /**
     * Mobile variant of getSJCloudQueryConfig. It fetches the same configuration list and nests it
     * under "Results", with Message set to "success" and StatusCode set to the string "200", all
     * inside the normal RestResult.
     */
    @ApiOperation("省级 - 查询配置（移动端使用）")
    @ApiOperationSupport(order = 5)
    @GetMapping(value="/getSJCloudQueryConfigApp.action")
    public RestResult<Map> getSJCloudQueryConfigApp(@RequestHeader("Access_token") String token) throws Exception{
        List<Map<String,Object>> config = provincialCloudQueryService.getCloudQueryConfig();
        return RestResult.success(MapUtil.<String, Object>builder("Results",config)
                .put("Message","success")
                .put("StatusCode","200")
                .build());
    }

    /**
     * id and serviceId are both optional here and go to the service as they arrive.
     */
    @ApiOperation("省级 - 查询结果")
    @ApiOperationSupport(order = 6)
    @GetMapping("/getCloudQueryInfo.action")
    public RestResult<JSONArray> getCloudQueryResult(@RequestHeader("Access_token") String token,String id, String serviceId) {
        return RestResult.success(provincialCloudQueryService.getCloudQueryInfo(id,serviceId));
    }

    /**
     * Returns all provincial results for a requestId. Unlike the national equivalent above,
     * exceptions are not caught here.
     */
    @ApiOperation("省级 - 查询结果（全部）")
    @ApiOperationSupport(order = 6)
    @RequestMapping(value = "/getSJCloudQueryResultsById.action", method = {
            RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody RestResult<JSONObject> getSJCloudQueryInfo(@RequestHeader("Access_token") String token,
                                                                    @RequestParam String requestId) {
        return RestResult.success(provincialCloudQueryService.getResultDetail(requestId));
    }

    /**
     * Same shape as the previous endpoint, but keyed by ruleId and returning the provincial
     * rule-check result.
     */
    @ApiOperation("省级 - 审批结果（全部）")
    @ApiOperationSupport(order = 6)
    @RequestMapping(value = "/getSJCloudRuleResultsById.action", method = {
            RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody RestResult<JSONObject> getSJCloudRuleInfo(@RequestHeader("Access_token") String token,
                                                                    @RequestParam String ruleId) {
        return RestResult.success(provincialCloudQueryService.getRuleResultDetail(ruleId));
    }



    /**
     * Runs on GET even though it changes configuration. It returns true whenever the service
     * returns without throwing, and any exception propagates to Spring.
     */
    @ApiOperation("省级 - 更新云查询项")
    @ApiOperationSupport(order = 7)
    @GetMapping(value="/updateSJCloudQueryConfig.action")
    public RestResult<Boolean> updateSJCloudQueryConfig(@RequestHeader("Access_token") String token,String planId) throws Exception{
        provincialCloudQueryService.updateCloudQueryConfig( planId);
        return RestResult.success(true);
    }


    /**
     * id is required and serviceId is optional. The service's result object is returned as-is.
     */
    @ApiOperation("省级 - 重新提交")
    @ApiOperationSupport(order = 8)
    @PostMapping(value = "/resetSJCloudQuery.action")
    public RestResult<JSONObject> resetCloudQuery(@RequestHeader("Access_token") String token,@RequestParam String id, String serviceId) {
        return RestResult.success(provincialCloudQueryService.resetCloudQuery(id,serviceId));
    }

    @ApiOperation("省级 - 获取图片")
    @ApiOperationSupport(order = 9)
    @GetMapping("/getCloudQueryImg.action")
    public RestResult<JSONArray> getProvincialImages(@RequestHeader("Access_token") String token, String id, String serviceId) {
        return RestResult.success(provincialCloudQueryService.getProvincialImages(id,serviceId));
    }

    /**
     * key is optional, so getByKey may receive null.
     */
    @ApiOperation("配置 - 多图层配置")
    @ApiOperationSupport(order = 10)
    @GetMapping("/multiMap/getMultiMapConfig")
    public RestResult<MultiMapConfig> getMultiMapConfig(@RequestHeader("Access_token") String token, String key){
        return RestResult.success(multiMapConfigService.getByKey(key));
    }


    /**
     * The statistics record is bound from request parameters. The method answers true
     * unconditionally once addStatistics returns, and an exception from the service propagates.
     */
    @ApiOperation("统计 - 保存相关id")
    @ApiOperationSupport(order = 11)
    @PostMapping("/statis/saveQueryId")
    public RestResult<Boolean> addStatistics(CloudQueryStatistics statistics){
        cloudQueryStatisticsService.addStatistics(statistics);
        return RestResult.success(true);
    }

    /**
     * The whole request body is taken as one raw string. Note that the service receives the
     * arguments in a different order from their declaration: serviceName, then serviceId, then
     * analysisResult.
     */
    @ApiOperation("统计 - 获取统计")
    @ApiOperationSupport(order = 12)
    @PostMapping(value = "/statis/{serviceName}")
    public RestResult<Map<String,Object>> statisticsByServiceName2(@RequestBody String analysisResult,
                                                          @ApiParam("省级服务Id（默认取系统配置参数 geoServerOpen-dtsp）")@RequestParam(value = "dtspId",required = false) String serviceId,
                                                          @PathVariable("serviceName") String serviceName){

        return  RestResult.success(provincialCloudQueryService.statisticsByServiceName(serviceName, serviceId, analysisResult));
    }

    @ApiOperation("统计 - 获取最新统计")
    @ApiOperationSupport(order = 13)
    @GetMapping("/statis/query")
    public RestResult<CloudQueryStatistics> queryId(@ApiParam(value = "任务id", required = true)@RequestParam String taskId,
                                                    @ApiParam(value = "数据id", required = true)@RequestParam String dataId,
                                                    @ApiParam(value = "类型（0、国家级；1、省级）", required = true) @RequestParam(value = "type",required = false) Integer type){
        return RestResult.success(cloudQueryStatisticsService.getLatest(taskId, dataId, type));
    }

    /**
     * update is turned into a boolean where only the value 1 means true. For example, update=1
     * gives true, while update=0, update=2 or an absent update all give false.
     */
    @ApiOperation("统计 - 任务图斑云查询")
    @ApiOperationSupport(order = 14)
    @GetMapping("/task/queryData")
    public RestResult<Object> taskQueryDataId(@RequestParam String dataId, @RequestParam String taskId, @RequestParam Integer type,String requestId,Integer update,String param){
        return RestResult.success(cloudQueryStatisticsService.queryByDataId(dataId,taskId,requestId,update != null && update == 1,type,param));
    }

    /**
     * Legacy endpoint that flattens the stored query records for a requestId into plain JSON
     * objects. The declared return type is BaseResponse, but the object actually built is a
     * BaseObjectResponse.
     */
    @RequestMapping(value = "getCloudQueryTaskByRequestId.action", method = {
            RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse getCloudQueryTaskByRequestId(HttpServletRequest request,
                                                                    @RequestParam String requestId) {
        BaseObjectResponse baseResponse = new BaseObjectResponse();
        try {
            //从数据库根据requestId获取数据
            List<CloudQueryDTO> querys = cloudQueryRecordService.getCloudQueryTaskByRequestId(requestId);
            List<JSONObject> list = new ArrayList<>();
            SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each record becomes one JSON object with fixed keys. "name" and "state" come from
            // the union fields, and "area" comes from getMj.
            for (int i = 0; i < querys.size(); i++) {
                JSONObject cloudQuery = new JSONObject();
                cloudQuery.put("id", querys.get(i).getF_id());
                cloudQuery.put("name", querys.get(i).getUnionnames());
                cloudQuery.put("querytime", querys.get(i).getQuerytime());
                cloudQuery.put("state", querys.get(i).getUnionstates());
                cloudQuery.put("requestId", querys.get(i).getF_requestid());
                cloudQuery.put("cloudRuleId", querys.get(i).getF_cloudruleid());
                cloudQuery.put("lon", querys.get(i).getLon());
                cloudQuery.put("lat", querys.get(i).getLat());
                cloudQuery.put("wkt", querys.get(i).getWkt());
                cloudQuery.put("area", querys.get(i).getMj());
                list.add(cloudQuery);
            }
            // The list is set as data even when empty. If the service returns null, the loop's
            // size() call throws, and the request ends up in the FAILURE branch below.
            baseResponse.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse.setStatus("FAILURE");
            baseResponse.setMessage(e.getMessage());
        }
        return baseResponse;
    }


    /**
     * jsonParam and nodeId are optional and pass through as null when omitted. requestId and
     * templateId are mandatory.
     */
    @ApiOperation("导出 - pdf 文档")
    @ApiOperationSupport(order = 15)
    @GetMapping("/exportPdf")
    public RestResult<String> exportPdf(@RequestParam String requestId, @RequestParam String templateId,@RequestParam(value = "jsonParam",required = false) String jsonParam, @RequestParam(value = "nodeId",required = false) String nodeId) {
        return RestResult.success(cloudQueryStatisticsService.exportPdf(requestId, templateId, jsonParam, nodeId));
    }

    /**
     * The single requestId string is passed through unchanged. The service builds the map of names
     * to integer states from it.
     */
    @ApiOperation("查询结果状态")
    @ApiOperationSupport(order = 1)
    @PostMapping("/getRecordStateByRequestIds.action")
    public RestResult<Map<String,Integer>> getRecordStateByRequestIds(@RequestHeader("Access_token") String token,
                              @ApiParam(value = "RequestId", required = true)@RequestParam(name="requestId", required=true)String requestId)throws Exception{
        return RestResult.success(combineCloudQueryService.getRecordStateByRequestIds(requestId));
    }

    /**
     * Builds a compliance report for one requestId by combining three inputs: all provincial item
     * metadata, the stored query records, and the provincial result detail.
     */
    @RequestMapping(value = "/exportReport",method = {
            RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    RestResult<String> exportModel(HttpServletRequest request,
                                                @ApiParam(value = "RequestId", required = true)@RequestParam(name="requestId", required=true)String requestId){
        try {
            List<CloudQueryItemSj> sjMetas = cloudQueryItemSjService.queryALL();
            //从数据库根据requestId获取数据
            List<CloudQueryDTO> querys = cloudQueryRecordService.getCloudQueryTaskByRequestId(requestId);
            JSONObject sjResult = provincialCloudQueryService.getResultDetail(requestId);
            // Only the first stored record is used. If no record exists, get(0) throws
            // IndexOutOfBoundsException, which the catch below returns as an error. The result is
            // re-parsed from its own text, so the export service receives a freshly parsed
            // JSONObject.
            String  result =exportCloudDOCService.getCloudComplianceReports(querys.get(0),sjMetas, JSONObject.parseObject(sjResult.toString()));
            return RestResult.success(result);
        } catch (Exception e) {
            // Any failure, including a null result from getResultDetail, is printed and answered
            // with RestResult.error carrying the exception message.
            e.printStackTrace();
            return RestResult.error(e.getMessage());
        }
    }

    /**
     * Streams a report file through the servlet response. The return type is void, so the export
     * service must write the body itself.
     */
    @RequestMapping(value = "/downReport",method = {
            RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    void downReport(HttpServletRequest request, HttpServletResponse response,
                                                       @ApiParam(value = "RequestId", required = true)@RequestParam(name="requestId", required=false)String requestId,
                                                        @RequestParam(value = "outFileName",required = false) String outFileName,
            @RequestParam(value = "fullpath",required = false) String fullpath){
        try {
            //从数据库根据requestId获取数据
            CloudQueryDTO cloudQueryDTO=null ;
            // requestId is optional. When it is empty, cloudQueryDTO stays null and down receives
            // null together with fullpath and outFileName.
            if(StringUtils.isNotEmpty(requestId)) {
                List<CloudQueryDTO> querys = cloudQueryRecordService.getCloudQueryTaskByRequestId(requestId);
                // When a requestId is given but has no stored records, get(0) throws, and the
                // catch turns that into status 500.
                cloudQueryDTO = querys.get(0);
            }
            exportCloudDOCService.down(response, fullpath,cloudQueryDTO ,outFileName);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure sets status 500 without a body. Under the servlet API, this status
            // change is ignored if down had already committed the response.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return ;
    }

}
