/*
 * Records and queries statistics tasks. saveTask builds a FlowStatistic from the request
 * parameters, the current user resolved from the request token, and the current time.
 * deleteTaskByTaskId deletes only when that user owns the task, and findTaskIdByToken pages
 * through that user's tasks. The lookups by task id and by task name pass the value straight to
 * the service without resolving the user. Every handler catches its exceptions and returns a
 * failure response.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.catalog.FlowStatistic;
import com.garralin.ns.onemap.service.catalog.FlowStatisticService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "数据统计")
@Controller
@RequestMapping("/flow_statistic")
public class FlowStatisticController extends BaseController {

    /**
     * Service that reads and writes the task records.
     */
    @Autowired
    private FlowStatisticService flowStatisticService;

    /**
     * Resolves the requesting user from the request. saveTask, deleteTaskByTaskId and
     * findTaskIdByToken depend on it.
     */
    @Autowired
    private ITokenService tokenService;

    @ApiOperation(value = "查询列表")
    @RequestMapping(value = "/getList.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryByFilter(HttpServletRequest request,
                                      @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                      @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // defaultValue already covers a missing parameter. This check also turns
            // whitespace-only values into an empty string.
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "";
            }
            List<FlowStatistic> list = flowStatisticService.queryList(filterParam, sortParam);
            response.setData(list);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "保存任务")
    @RequestMapping(value = "/saveTask.do", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveTask(HttpServletRequest request,
                                 @RequestParam(value = "taskName") String taskName,
                                 @RequestParam(value = "version2d") String version2d,
                                 @RequestParam(value = "taskId") String taskId,
                                 @RequestParam(value = "filewkt") String filewkt,
                                 @RequestParam(value = "customDataTypeId") String customDataTypeId) {
        BaseResponse response = new BaseResponse();
        try {
            // If no user is returned, getId throws NullPointerException and the catch reports the
            // exception message as a failure.
            SysUser sysUser = tokenService.getUserByToken(request, null);
            String userId = sysUser.getId();
            FlowStatistic flowStatistic1 = new FlowStatistic();
            flowStatistic1.setTaskName(taskName);
            flowStatistic1.setVersion2d(version2d);
            flowStatistic1.setTaskId(taskId);
            flowStatistic1.setFileWkt(filewkt);
            flowStatistic1.setUserId(userId);
            flowStatistic1.setCustomDataTypeId(customDataTypeId);
            // The begin time is stamped on the server at save time, not taken from the request.
            flowStatistic1.setBeginTime(new Date());
            flowStatisticService.saveTask(flowStatistic1);
        } catch (Exception ex) {
            // Unlike the other handlers, this one fills in message and status directly instead of
            // using buildFailuaResponse.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "按任务ID查询任务wkt")
    @RequestMapping(value = "/findTaskWktByTaskId.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findTaskWktByTaskId(HttpServletRequest request, String taskId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // There is no ownership check here, so any task id is looked up regardless of the
            // caller.
            FlowStatistic flowStatistic = flowStatisticService.findTaskWktByTaskId(taskId);
            response.setData(flowStatistic);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation("按ID删除任务")
    @RequestMapping(value = "/deleteTaskByTaskId.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteTaskByTaskId(HttpServletRequest request, String taskId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            String userId = sysUser.getId();
            FlowStatistic flowStatistic = flowStatisticService.findTaskWktByTaskId(taskId);
            // A missing task and a task owned by someone else get the same permission message.
            // Nothing is deleted in either case.
            if (flowStatistic == null || !StringUtils.equals(userId, flowStatistic.getUserId())) {
                response.setMessage("无权删除该任务");
                response.setStatus("FAILURE");
                return response;
            }
            // This is reached only after the ownership check passes.
            flowStatisticService.deleteTaskByTaskId(taskId);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation(value = "用token查询任务")
    @RequestMapping(value = "/findTaskIdByToken.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findTaskIdByToken(HttpServletRequest request, String page, String rows) {
        // An EasyUIResponse is returned through the BaseResponse return type, so clients receive
        // total and rows rather than data.
        EasyUIResponse response = new EasyUIResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            String userId = sysUser.getId();
            // Same 1-based conversion as elsewhere: page=2, rows=10 queries start 1, limit 10.
            // Non-numeric values throw and become failures.
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            Page<FlowStatistic> pager = flowStatisticService.findTaskIdByUserId(userId, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation(value = "按任务名称查询任务")
    @RequestMapping(value = "/findTaskIdByTaskName.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findTaskIdByTaskName(HttpServletRequest request,
                                             String taskName) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Looks up the task by name only, with no user filter.
            FlowStatistic flowStatistic = flowStatisticService.findTaskIdByTaskName(taskName);
            response.setData(flowStatistic);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


}
