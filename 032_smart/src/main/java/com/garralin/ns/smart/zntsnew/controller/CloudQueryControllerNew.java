/*
 * Exposes cloud query REST endpoints under /cloudQuerys. Each handler reads request parameters, in
 * some cases resolves the current user through ITokenService, and passes everything to
 * CloudQueryManageService, wrapping its return value in RestResult.success. Most handlers require
 * an Access_token header and Spring rejects a request that lacks it, but the header value is not
 * read here; user identity comes from tokenService instead. Only the rules, add, page, delete and
 * rule-result handlers go through getUserId and its non-blank check.
 */
package com.garralin.ns.smart.zntsnew.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;
import com.garralin.ns.smart.zntsnew.service.CloudQueryManageService;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.service.ITokenService;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "云查询相关接口（新）")
@RestController
@CrossOrigin
@RequestMapping("/cloudQuerys")
public class CloudQueryControllerNew {

    @Autowired
    private CloudQueryManageService cloudQueryManageService;
    @Autowired
    private ITokenService tokenService;

    /**
     * planId has no annotation, so Spring binds it from a query parameter and passes null when it
     * is absent.
     */
    @ApiOperation(value = "云查询 - 查询分析配置信息")
    @ApiOperationSupport(order = 1)
    @GetMapping("/config")
    public RestResult<Map<String, Object>> queryConfigs(@RequestHeader("Access_token") String token, String planId) throws Exception {
        return RestResult.success(cloudQueryManageService.queryCloudConfig(planId));
    }

    @ApiOperation(value = "云查询 - 获取规则详情列表")
    @ApiOperationSupport(order = 2)
    @GetMapping("/rules")
    public RestResult<JSONArray> queryCloudRule(@RequestHeader("Access_token") String token, String planId) throws Exception {
        // When no logged-in user can be resolved, Assert throws an IllegalArgumentException before
        // the service call, so rules are only fetched for a known user ID.
        String userId = getUserId();
        return RestResult.success(cloudQueryManageService.queryCloudRule(planId, userId));
    }

    @ApiOperation(value = "云查询 - 新增云查询")
    @ApiOperationSupport(order = 3)
    @PostMapping("/add")
    public RestResult<String> addCloudQeury(@RequestHeader("Access_token") String token, @RequestBody CloudAnalaysParamDTO param) throws Exception {
        String userId = getUserId();
        return RestResult.success(cloudQueryManageService.addCloudQuery(param, userId));
    }

    /**
     * page and size are required, so a request lacking either is rejected before the method runs;
     * tag may be absent and then arrives as null.
     */
    @ApiOperation(value = "云查询 - 分页查询")
    @ApiOperationSupport(order = 4)
    @RequestMapping(value = "/page", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<IPage<CloudQueryTask>> PageCloudQeury(@RequestHeader("Access_token") String token, @RequestParam Integer page, @RequestParam Integer size, String tag) throws Exception {
        String userId = getUserId();
        return RestResult.success(cloudQueryManageService.queryTaskPage(userId, page, size, tag));
    }

    /**
     * Shares the name PageCloudQeury with the paging handler as an overload told apart by its
     * parameters; this one returns a single task by path ID and resolves no user.
     */
    @ApiOperation(value = "云查询 - 详情")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<CloudQueryTask> PageCloudQeury(@RequestHeader("Access_token") String token, @PathVariable("id") String id) throws Exception {
        return RestResult.success(cloudQueryManageService.queryTaskInfo(id));
    }

    @ApiOperation(value = "云查询 - 删除")
    @ApiOperationSupport(order = 6)
    @RequestMapping(value = "/delete/{id}", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    public RestResult<String> deleleById(@RequestHeader("Access_token") String token, @PathVariable("id") String id) throws Exception {
        // Called only for its check: the returned user ID is discarded, and a blank one stops the
        // delete before the service runs.
        getUserId();
        cloudQueryManageService.deleteTaskById(id);
        return RestResult.success("删除成功");
    }

    @ApiOperation(value = "云查询 - 审批结果")
    @ApiOperationSupport(order = 7)
    @RequestMapping(value = "/result/rule", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryRuleResult(@RequestHeader("Access_token") String token, @RequestParam String rid) throws Exception {
        // As in delete, the user ID is only checked and is not passed to the service.
        getUserId();
        return RestResult.success(cloudQueryManageService.queryRuleResult(rid));
    }

    /**
     * rid is required, while serviceIds is optional and reaches the service as null when absent.
     */
    @ApiOperation(value = "云查询 - 省级分析结果")
    @ApiOperationSupport(order = 8)
    @RequestMapping(value = "/result/analysis", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONArray> queryAnalysResult(@RequestHeader("Access_token") String token, @RequestParam String rid, String serviceIds) throws Exception {
        return RestResult.success(cloudQueryManageService.queryAnalysResult(rid, serviceIds));
    }

    @ApiOperation(value = "云查询 - 省级分析状态")
    @ApiOperationSupport(order = 9)
    @RequestMapping(value = "/status/analysis", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<List<JSONObject>> queryAnalysStatus(@RequestHeader("Access_token") String token, @RequestParam String rid) throws Exception {
        return RestResult.success(cloudQueryManageService.queryAnalysStatus(rid));
    }

    /**
     * Both rid and group are required request parameters.
     */
    @ApiOperation(value = "云查询 - 国家级分析结果")
    @ApiOperationSupport(order = 10)
    @RequestMapping(value = "/result/analysis/country", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryAnalysResultCountry(@RequestHeader("Access_token") String token, @RequestParam String rid, @RequestParam String group) throws Exception {
        return RestResult.success(cloudQueryManageService.queryAnalysResultCountry(rid, group));
    }

    @ApiOperation(value = "云查询 - 详情 - 包含配置项")
    @ApiOperationSupport(order = 11)
    @RequestMapping(value = "/all/info/{id}", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<Map<String,Object>> AllInfoCloudQeury(@RequestHeader("Access_token") String token, @PathVariable("id") String id, String planId) throws Exception {
        return RestResult.success(cloudQueryManageService.queryTaskInfoWithConfig(id,planId));
    }

    /**
     * Returns nothing because the service writes the report into the HttpServletResponse directly
     * instead of returning a RestResult body. Unlike most handlers, it takes no Access_token
     * header.
     */
    @ApiOperation(value = "云查询 - 导出报告")
    @ApiOperationSupport(order = 12)
    @RequestMapping(value = "/result/export/{taskId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public void exportReport(HttpServletResponse response,@PathVariable String taskId) throws Exception {
        cloudQueryManageService.exportReport(response, taskId);
    }

    @ApiOperation(value = "云查询 - 获取报告信息")
    @ApiOperationSupport(order = 13)
    @GetMapping(value = "/report", produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> report(String planId) throws Exception {
        // Takes the user ID from tokenService directly rather than through getUserId, so no
        // non-blank check is made before findReport.
        return RestResult.success(cloudQueryManageService.findReport(planId, tokenService.queryCurrentSysUserId()));
    }

    @ApiOperation(value = "云查询 - 获取省级云分析任务参数")
    @ApiOperationSupport(order = 14)
    @GetMapping(value = "/taskParam", produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> taskParam(String rid) throws Exception {
        return RestResult.success(cloudQueryManageService.findTaskParam(rid));
    }

    /**
     * All five query parameters are optional and arrive as null when absent; the service returns a
     * raw List whose element type is not fixed here.
     */
    @ApiOperation(value = "云查询 - 获取规则分析详情结果表")
    @ApiOperationSupport(order = 15)
    @GetMapping(value = "/result/rule/detail", produces = "application/json;charset=UTF-8")
    public RestResult<List> ruleDetail(String taskId, String planId, String limitType, Boolean result, Integer verify) throws Exception {
        return RestResult.success(cloudQueryManageService.findRuleRes(taskId,planId,limitType,result,verify));
    }

    /**
     * Shared user check: Assert.isTrue throws IllegalArgumentException with the message when the
     * ID is null, empty or whitespace, and otherwise the ID is returned.
     */
    private String getUserId() throws Exception {
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        return userId;
    }


}
