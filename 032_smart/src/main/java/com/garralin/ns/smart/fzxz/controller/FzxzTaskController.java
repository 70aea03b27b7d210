/*
 * Exposes REST endpoints under /smart/fzxz/task for site-selection tasks. They cover paging,
 * creation, deletion, results, report export and report info, a pass-through analysis call and
 * task detail. Paging and creation are tied to the current user through getUserId. That method
 * reads the id from ITokenService and fails with IllegalArgumentException when none can be
 * resolved. All other handlers forward their parameters to FzxzTaskService and wrap the result in
 * RestResult.success.
 */
package com.garralin.ns.smart.fzxz.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.fzxz.dto.FzxzRequestDTO;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;
import com.garralin.ns.smart.fzxz.service.FzxzTaskService;
import com.garralin.ns.sys.dto.PageParam;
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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "辅助选址任务相关接口")
@RestController
@CrossOrigin
@RequestMapping("/smart/fzxz/task")
public class FzxzTaskController {

    @Autowired
    private ITokenService tokenService;

    @Autowired
    private FzxzTaskService fzxzTaskService;

    /**
     * The user id is resolved before any query runs, so a call without login fails first. The id
     * then goes to the service together with the optional filters and the page and size values.
     */
    @ApiOperation("1-查询辅助选址任务分页")
    @ApiOperationSupport(order = 1)
    @RequestMapping(value = "/page", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<IPage<FzxzTask>> queryModelPage(PageParam pageParam, String modelPid, String modelId, Integer status, String name) throws Exception {
        String userId = getUserId();
        return RestResult.success(fzxzTaskService.queryTaskPage(pageParam.getPage(), pageParam.getSize(), userId, modelPid, modelId, status, name));
    }

    @ApiOperation("2-创建辅助选址任务")
    @ApiOperationSupport(order = 2)
    @RequestMapping(value = "/create", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<String> createTask(@RequestBody FzxzRequestDTO fzxzRequestDTO) throws Exception {
        // The task is created for the current user, and the response body is the task id string
        // the service returns.
        String taskId = fzxzTaskService.createTask(fzxzRequestDTO, getUserId());
        return RestResult.success(taskId);
    }

    @ApiOperation("3-删除辅助选址任务")
    @ApiOperationSupport(order = 3)
    @RequestMapping(value = "/delete", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<String> delete(String id) throws Exception {
        fzxzTaskService.deleteTaskById(id);
        return RestResult.success("删除成功");
    }

    @ApiOperation("4-查询辅助选址任务结果")
    @ApiOperationSupport(order = 4)
    @RequestMapping(value = "/result", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<List<JSONObject>> queryAnalysResult(PageParam pageParam, String id) throws Exception {
        // Both the PageParam object and the task id go to the service whole. Paging of the result
        // list is therefore decided there.
        return RestResult.success(fzxzTaskService.queryResult(pageParam, id));
    }

    @ApiOperation("5-导出选址结果报告")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/exportReport", method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public void exportReport(HttpServletResponse response, String taskId) throws Exception {
        fzxzTaskService.exportReport(response, taskId);
    }

    @ApiOperation("6-获取报告基本信息")
    @ApiOperationSupport(order = 6)
    @RequestMapping(value = "/report", method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public RestResult<JSONObject> report(HttpServletResponse response, String taskId) throws Exception {
        // Only taskId is forwarded. The report's basic information is returned as a raw
        // JSONObject.
        return RestResult.success(fzxzTaskService.report(taskId));
    }

    @ApiOperation("7-发起辅助选址分析（适配旧版辅助选址）")
    @ApiOperationSupport(order = 2)
    @RequestMapping(value = "/analys/{serviceName}", method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult<JSONObject> sendService(@PathVariable String serviceName, @RequestBody Map<String, Object> map) throws Exception {
        return RestResult.success(fzxzTaskService.sendService(serviceName, map));
    }

    @ApiOperation("8-选址任务详情")
    @ApiOperationSupport(order = 2)
    @RequestMapping(value = "/detail", method = {RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    public RestResult<FzxzTask> detail(String taskId) throws Exception {
        return RestResult.success(fzxzTaskService.getTaskDetail(taskId));
    }

    /**
     * Spring's Assert.isTrue throws IllegalArgumentException with the login message when the id is
     * null, empty or whitespace. That makes a non-blank value a guarantee for every caller.
     */
    private String getUserId() throws Exception {
        String userId = this.tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");
        return userId;
    }
}
