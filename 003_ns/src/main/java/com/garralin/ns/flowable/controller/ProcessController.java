/*
 * Exposes REST endpoints under /open/process that start, stop, delete and query workflow process
 * instances by delegating to GbpmProcessService, plus GbpmFlowService for flow lookup. The start
 * and stop endpoints resolve the caller's user id from the request through the token service and
 * pass it on as initiator or operator. Those same endpoints catch every exception and turn it into
 * an UNHANDLED_EXCEPTION error carrying the exception message. The delete and query endpoints have
 * no try/catch, so their exceptions propagate to Spring. Every response is wrapped in
 * ResponseResult.
 */
package com.garralin.ns.flowable.controller;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.adf.gbpm.flow.constant.ErrorCodeEnum;
import com.garralin.adf.gbpm.flow.entity.GbpmTbFlow;
import com.garralin.adf.gbpm.flow.entity.GbpmTbFlowPublish;
import com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment;
import com.garralin.adf.gbpm.flow.service.GbpmFlowService;
import com.garralin.adf.gbpm.flow.service.GbpmProcessService;
import com.garralin.adf.gbpm.flow.utils.CallResult;
import com.garralin.adf.gbpm.flow.utils.ResponseResult;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.ProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工作流实例相关接口
 */
@Api(tags = "流程实例相关接口")
@RestController
@CrossOrigin
@RequestMapping("/open/process")
public class ProcessController {

    private static final Logger log = LoggerFactory.getLogger(ProcessController.class);

    @Autowired
    GbpmProcessService gbpmProcessService;
    @Autowired
    GbpmFlowService gbpmFlowService;
    /**
     * Used only to map the incoming request to a user id.
     */
    @Autowired
    ITokenService tokenService;


    /**
     * Unlike startAndTakeByFlowId, this method does no flow or publish lookup itself; the flowId
     * goes straight to the service.
     */
    @ApiOperation(value = "启动流程", notes = "根据流程ID启动对应的主版本流程，只启动而不流转首环节")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "flowId", value = "流程ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "title", value = "流程标题",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "dataId", value = "业务ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "mapData", value = "启动参数Map类型的json字符串", required = false, dataTypeClass = String.class)
    })
    @PostMapping("/startByFlowId")
    public ResponseResult<String> startByFlowId(HttpServletRequest request, String flowId, String title, String dataId, String mapData){
        try {
            String initiator = tokenService.queryUserIdByRequest(request);
            Map<String, Object> map = new HashMap<>();
            // When mapData is null or empty, the start variables stay an empty HashMap rather than
            // null. Otherwise the JSON is parsed into a HashMap, so "{\"amount\":100}" yields one
            // entry, amount → 100.
            if( StringUtils.isNotEmpty(mapData) )
                map = JSONObject.parseObject(mapData, map.getClass());
            // If the service returns null, pi.getId() throws, and the catch below reports it as an
            // unhandled exception.
            ProcessInstance pi = gbpmProcessService.startByFlowId(flowId, title, dataId, initiator, map);
            return ResponseResult.success( pi.getId() );
        }
        catch (Exception ex){
            // Malformed mapData JSON, a failed token lookup and service errors all end up here
            // with the same error code.
            return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
        }
    }

    @ApiOperation(value = "启动流程并流转首环节", notes = "根据流程ID启动对应的主版本流程，启动并且流转首环节")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "flowId", value = "流程ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "title", value = "流程标题",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "dataId", value = "业务ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "mapData", value = "启动参数Map类型的json字符串", required = false, dataTypeClass = String.class)
    })
    @PostMapping("/startAndTakeByFlowId")
    public ResponseResult<String> startAndTakeByFlowId(HttpServletRequest request, String flowId, String title, String dataId, String mapData){
        try {
            String initiator = tokenService.queryUserIdByRequest(request);
            // Here the variables stay null when mapData is empty, unlike the empty HashMap in the
            // start-only endpoints, so startAndTakeFirst can receive null.
            JSONObject map = null;
            if( StringUtils.isNotEmpty(mapData) )
                map = JSONObject.parseObject(mapData);

            // The flow must exist and its status must equal 1; any other status falls through to
            // DATA_NOT_EXIST.
            GbpmTbFlow flow = gbpmFlowService.findFlowById(flowId);
            if( flow != null && 1==flow.getStatus() ) {
                // The flow's main publish record decides which process definition is started.
                GbpmTbFlowPublish flowPublish = gbpmFlowService.getFlowPublishById(flow.getMainPublishId());
                if (flowPublish != null) {
                   // startAndTakeFirst takes title before the definition id, a different argument
                   // order from startByFlowId; swapping them compiles silently because both are
                   // Strings.
                   ProcessInstance pi = gbpmProcessService.startAndTakeFirst(title, flowPublish.getProcDefId(), dataId, initiator, map);
                   return ResponseResult.success( pi.getId() );
                }
            }
            // Reached when the flow is missing, its status is not 1, or its main publish record is
            // missing.
            return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "没有找到对应的流程信息");
        }
        catch (Exception ex){
            return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
        }
    }

    @ApiOperation(value = "启动流程", notes = "根据流程定义ID启动对应的主版本流程，只启动而不流转首环节")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "procDefId", value = "流程定义ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "title", value = "流程标题",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "dataId", value = "业务ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "mapData", value = "启动参数Map类型的json字符串", required = false, dataTypeClass = String.class)
    })
    @PostMapping("/startByProcDefId")
    public ResponseResult<String> startByProcDefId(HttpServletRequest request, String procDefId, String title, String dataId, String mapData){
        try {
            String initiator = tokenService.queryUserIdByRequest(request);
            Map<String, Object> map = new HashMap<>();
            if( StringUtils.isNotEmpty(mapData) )
                map = JSONObject.parseObject(mapData, map.getClass());
            
            // The argument order is title, then procDefId, then dataId, the reverse of the first
            // two parameters in this method's signature.
            ProcessInstance pi = gbpmProcessService.startByProcDefId(title, procDefId, dataId, initiator, map);
            return ResponseResult.success( pi.getId() );
        }
        catch (Exception ex){
            return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
        }
    }

    @ApiOperation(value = "启动流程并流转首环节", notes = "根据流程定义ID启动对应的主版本流程，启动并且流转首环节")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "procDefId", value = "流程定义ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "title", value = "流程标题",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "dataId", value = "业务ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "mapData", value = "启动参数Map类型的json字符串", required = false, dataTypeClass = String.class)
    })
    @PostMapping("/startAndTakeByProcDefId")
    public ResponseResult<String> startAndTakeByProcDefId(HttpServletRequest request, String procDefId, String title, String dataId, String mapData){
        try {
            String initiator = tokenService.queryUserIdByRequest(request);
            JSONObject map = null;
            if( StringUtils.isNotEmpty(mapData) )
                map = JSONObject.parseObject(mapData);
            
            // Same as startAndTakeByFlowId but without the flow lookup, so a definition id that
            // doesn't resolve surfaces only as a service exception.
            ProcessInstance pi = gbpmProcessService.startAndTakeFirst(title, procDefId, dataId, initiator, map);
            return ResponseResult.success( pi.getId() );
        }
        catch (Exception ex){
            return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
        }
    }


    @ApiOperation(value = "流程终止", notes = "终止指定的流程实例")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "processInstanceId", value = "流程实例ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "stopReason", value = "终止原因",required = true, dataTypeClass = String.class),
    })
    @PostMapping("/stopProcess")
    public ResponseResult<Void> stopProcessInstance(HttpServletRequest request, String processInstanceId, String stopReason){
        String userId = null;
        try {
            userId = tokenService.queryUserIdByRequest(request);
            // The service reports failure through CallResult instead of throwing. Both paths
            // return UNHANDLED_EXCEPTION, so clients can tell them apart only by the message.
            CallResult cr = gbpmProcessService.stopProcessInstance(processInstanceId, userId, stopReason);
            if( cr.isSuccess() ) {
                return ResponseResult.success();
            }
            else{
                return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, cr.getErrorMessage());
            }
        } catch (Exception e) {
            // The stack trace goes to standard error, not to this class's logger.
            e.printStackTrace();
            return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, e.getMessage());
        }
    }

    @ApiOperation(value = "删除流程实例", notes = "删除指定的流程实例")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "processInstanceId", value = "流程实例ID",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "deleteReason", value = "删除原因",required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "cascade", value = "是否级联删除",required = false, dataTypeClass = Boolean.class),
    })
    @PostMapping("/deleteProcess")
    public ResponseResult<Void> deleteProcessInstance(String processInstanceId, String deleteReason, Boolean cascade){
        // Only an explicit true selects the three-argument overload; null or false use the
        // two-argument form.
        if( cascade != null && cascade ) {
            gbpmProcessService.deleteProcessInstance(processInstanceId, deleteReason, cascade );
        }
        else{
            gbpmProcessService.deleteProcessInstance(processInstanceId, deleteReason);
        }
        // Success is returned whenever the service call finishes without throwing.
        return ResponseResult.success();
    }


    @ApiOperation(value = "获取流程实例详情", notes = "根据流程实例ID获取流程实例详情")
    @ApiImplicitParam(name = "processInstanceId", value = "流程实例ID",required = true, dataTypeClass = String.class)
    @GetMapping("/getProcessInstance")
    public ResponseResult<HistoricProcessInstance> getProcessInstance(String processInstanceId){
        // This reads the historic record, which Flowable also keeps for finished instances. There
        // is no null check, so an unknown id is still wrapped as success.
        HistoricProcessInstance hpi = gbpmProcessService.getHistoricProcessInstance(processInstanceId);
        return ResponseResult.success(hpi);
    }


    @ApiOperation(value = "获取流程流转记录", notes = "根据流程实例ID获取流程流转记录")
    @ApiImplicitParam(name = "processInstanceId", value = "流程实例ID",required = true, dataTypeClass = String.class)
    @GetMapping("/getFlowTaskCommentList")
    public ResponseResult<List<GbpmTbTaskComment>> getFlowTaskCommentList(String processInstanceId){
        // Whatever list the service returns, empty or not, is wrapped unchanged.
        List<GbpmTbTaskComment> ls = gbpmProcessService.getFlowTaskCommentList(processInstanceId);
        return ResponseResult.success(ls);
    }


}
