/*
 * Serves REST endpoints under /codequery/task that create query tasks, page through the current
 * user's tasks, and return details found around a task, such as images, users, towers and drones.
 * They also delete tasks and trigger status polling, and the /jzcx routes forward geometry or
 * parameter maps to IJZCXService under a service name. Most handlers pass their arguments straight
 * to CodequeryTaskService and wrap the result in RestResult; the task-creation and polling
 * handlers wrap checked failures in RuntimeException and answer with ResultResponse. Many handlers
 * require the Access_token header but never read it, and only the paging handler looks up the
 * current user.
 */
package com.garralin.ns.smart.codequery.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.geoserver3.service.IJZCXService;
import com.garralin.ns.smart.codequery.dto.CodequeryRequestData;
import com.garralin.ns.smart.codequery.entity.CodequeryTask;
import com.garralin.ns.smart.codequery.scheduler.CodequeryScheduler;
import com.garralin.ns.smart.codequery.service.CodequeryTaskService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.dto.ResultResponse;
import com.garralin.ns.sys.service.ITokenService;
import com.github.xiaoymin.knife4j.annotations.ApiOperationSupport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微观查询任务，控制层
 *
 */
@Api(tags = "微观查询任务管理")
@RestController
@RequestMapping("/codequery/task")
public class CodequeryTaskController {

    private static final Logger log = LoggerFactory.getLogger(CodequeryTaskController.class);

    @Autowired
    private CodequeryTaskService codequeryTaskService;

    /**
     * Used only by the paging handler to resolve the current user.
     */
    @Autowired
    protected ITokenService tokenService;

    /**
     * Used only by updatestatus.
     */
    @Autowired
    protected CodequeryScheduler codequeryScheduler;

    /**
     * Used by the /jzcx routes, which pass a service name taken from the path.
     */
    @Autowired
    protected IJZCXService jzcxService;

    @ApiOperation(value = "微观查询 - 新增查询任务")
    @RequestMapping(value = "/addAnalysisTask", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse analysis( @RequestBody CodequeryRequestData requestData) {
        // The string returned by startAnalysis becomes the success payload. Any exception is
        // printed and rethrown as RuntimeException, so the caller gets no ResultResponse on
        // failure.
        String res = null;
        try {
            res = codequeryTaskService.startAnalysis(requestData);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return ResultResponse.success(res);
    }

    @ApiOperation(value = "微观查询 - 按图层ID新增查询任务")
    @RequestMapping(value = "/addAnalysisTaskBySchemeAndLayers", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse analysisByLayers( @RequestBody CodequeryRequestData requestData) {
        String res = null;
        try {
            // Same flow as analysis, but it starts the task through
            // startAnalysisBySchemeAndLayers.
            res = codequeryTaskService.startAnalysisBySchemeAndLayers(requestData);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return ResultResponse.success(res);
    }

    @ApiOperation(value = "微观查询 - 分页查询")
    @ApiOperationSupport(order = 4)
    @RequestMapping(value = "/page", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<IPage<CodequeryTask>> PageCloudQeury(
            @RequestHeader("Access_token") String token,
            @RequestParam Integer page,
            @RequestParam Integer size,
            String tag,
            String keyword
    ) throws Exception {

        // The user id comes from the token service, not from the bound token argument. If it is
        // blank, Assert.isTrue throws IllegalArgumentException with the given message before any
        // query runs.
        String userId = tokenService.queryCurrentSysUserId();
        Assert.isTrue(StringUtils.isNotBlank(userId), "无法获取用户登录信息！");

        // page and size are required request parameters. tag and keyword are optional and reach
        // queryPage as null when they are absent.
        return RestResult.success(codequeryTaskService.queryPage(userId, page, size, tag, keyword));
    }

    @ApiOperation(value = "微观查询 - 详情")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<CodequeryTask> queryInfo(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id
    ) throws Exception {
        // The token header must be present for the request to bind, but only the path id reaches
        // the service.
        return RestResult.success(codequeryTaskService.queryTaskInfo(id));
    }

    @ApiOperation(value = "微观查询 - 详情 -举证照片")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzImages", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> querJzImages(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Integer page,
            Integer pageSize
    ) throws Exception {
        // page and pageSize are optional, so the service may receive null for either.
        return RestResult.success(codequeryTaskService.querJzImages(id,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 详情 -历史举证照片")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzHisImages", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryJzHisImages(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Double buffer,
            Integer page,
            Integer pageSize
    ) throws Exception {
        // buffer, page and pageSize are all optional and are passed through as null when they are
        // absent.
        return RestResult.success(codequeryTaskService.queryJzHisImages(id, buffer,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 详情 -查询周边举证人员")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzUsers", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryJzUsers(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Double buffer,
            Integer page,
            Integer pageSize
    ) throws Exception {
        // Same parameter handling as queryJzHisImages, but it calls queryJzUsers.
        return RestResult.success(codequeryTaskService.queryJzUsers(id, buffer,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 详情 -查询周边铁塔摄像头")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/towers", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryTowers(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Double buffer,
            Integer page,
            Integer pageSize
    ) throws Exception {
        // Same parameter handling as queryJzHisImages, but it calls queryTowers.
        return RestResult.success(codequeryTaskService.queryTowers(id, buffer,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 详情 -查询周边举证无人机（暂时不支持）")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzDrone", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryJzDrone(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Double buffer,
            Integer page,
            Integer pageSize,
            String sn,
            Integer online,
            Integer state
    ) throws Exception {
        // The service's argument order differs from the request order: id, buffer, sn, online and
        // state come first, with page and pageSize last. Every filter except id may be null.
        return RestResult.success(codequeryTaskService.queryJzDrone(id,buffer,sn,online,state,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 详情 -查询周边举证无人机统计接口")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzDroneOnOff", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> getDroneOnOff(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Double buffer,
            Integer page,
            Integer pageSize
    ) throws Exception {
        // Passes the same optional buffer and paging values as the other nearby-resource endpoints
        // to getDroneOnOff.
        return RestResult.success(codequeryTaskService.getDroneOnOff(id, buffer,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 详情 -查询周边举证无人机实时视频接口")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/queryJzDroneLiveUrl", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryJzDroneLiveUrl(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            String sn
    ) throws Exception {
        // sn is optional; a missing value reaches getLiveUrl as null.
        return RestResult.success(codequeryTaskService.getLiveUrl(id, sn));
    }

    @ApiOperation(value = "微观查询 - 详情 - 举证图斑详情")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzcx/{catalogid}/queryDetail", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryJzcxDetail(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            @PathVariable("catalogid") String catalogid,
            String tbid
    ) throws Exception {
        // catalogid comes from the path, and tbid is an optional query parameter.
        return RestResult.success(codequeryTaskService.queryJzDetail(id, catalogid, tbid));
    }

    @ApiOperation(value = "微观查询 - 详情 - 举证字段信息")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzcx/{catalogid}/fields", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> queryFields(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            @PathVariable("catalogid") String catalogid
    ) throws Exception {
        // Only the task id and catalog id are forwarded; the token is not.
        return RestResult.success(codequeryTaskService.queryJzFields(id, catalogid));
    }

    @ApiOperation(value = "微观查询 - 详情 -举证照片")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/info/{id}/jzcx/jzImages", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> querJzImages2(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id,
            Integer page,
            Integer pageSize,
            String tbid
    ) throws Exception {
        // This calls the four-argument querJzImages overload with tbid placed between id and the
        // paging values. The /info/{id}/jzImages route uses the three-argument overload without
        // tbid.
        return RestResult.success(codequeryTaskService.querJzImages(id,tbid,page,pageSize));
    }

    @ApiOperation(value = "微观查询 - 删除")
    @ApiOperationSupport(order = 6)
    @RequestMapping(value = "/delete/{id}", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    public RestResult<String> deleleById(
            @RequestHeader("Access_token") String token,
            @PathVariable("id") String id
    ) throws Exception {
        // Returns the fixed message "删除成功" once deleteTaskById returns; any exception propagates
        // to the framework.
        codequeryTaskService.deleteTaskById(id);
        return RestResult.success("删除成功");
    }

    @ApiOperation(value = "微观查询 - 任务状态更新")
    @RequestMapping(value = "/updatestatus", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse updatestatus() {
        try {
            // pollingTask is called on the request thread, so "正在更新" is sent only after it
            // returns; what the true flag selects is decided inside the scheduler. A failure is
            // printed and rethrown as RuntimeException.
            codequeryScheduler.pollingTask(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return ResultResponse.success("正在更新");
    }

    @ApiOperation(value = "举证查询 - 举证人员查询")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/jzcx/{serviceName}/queryUsers", method = {RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> jzcxQueryUsers(@RequestBody Map<String,Object> param, @PathVariable("serviceName") String serviceName) {
        // The request body map is forwarded as-is with the path's serviceName.
        return RestResult.success(jzcxService.queryUsers(param, serviceName));
    }

    @ApiOperation(value = "举证查询 - 举证人员统计")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/jzcx/{serviceName}/statUsers", method = {RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> jzcxStatUsers(@RequestBody Map<String,Object> param, @PathVariable("serviceName") String serviceName){
        // Same forwarding as jzcxQueryUsers, but it calls statUsers.
        return RestResult.success(jzcxService.statUsers(param, serviceName));
    }

    @ApiOperation(value = "举证查询 -历史举证照片")
    @ApiOperationSupport(order = 5)
    @RequestMapping(value = "/jzcx/{serviceName}/jzHisImages", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public RestResult<JSONObject> querJzImages(
            @RequestHeader("Access_token") String token,
            @PathVariable("serviceName") String serviceName,
            String geometry,
            Double buffer,
            Integer page,
            Integer pageSize
    ) throws Exception {
        // Wraps the single geometry in a one-element block list with DK_ID "1", the geometry as
        // WKT and a fixed WKID of "4490" given as a string. A missing geometry parameter leaves
        // WKT null.
        List<Map> blocks = new ArrayList<>();
        Map block = new HashMap<>();
        block.put("DK_ID", "1");
        block.put("WKT", geometry);
        block.put("WKID", "4490");
        blocks.add(block);
        // The first three arguments of buildMediaQueryParams are null, so only the block list,
        // buffer and paging values shape the parameters. The resulting map is then sent to
        // queryPhotos under serviceName.
        Map queryParams = codequeryTaskService.buildMediaQueryParams(null, null, null, blocks, buffer, page, pageSize);
        return RestResult.success(jzcxService.queryPhotos(queryParams, serviceName));
    }
}
