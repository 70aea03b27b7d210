/*
 * Exposes HTTP endpoints under /open/task that drive Flowable user tasks: completing a task with a
 * given, agree or refuse result, sending it back, jumping to another node, revoking, claiming,
 * transferring, and building a task's form link. Most write endpoints first read the logged-in
 * user from the token service and resolve the active task through the task service. Completion,
 * send-back and jump then check that task against the caller's taskId or node key. They pass the
 * operator's id, name and region code on to the task service. Service results and caught
 * exceptions are turned into ResponseResult values, and the class holds no state beyond its
 * injected services and logger.
 */
package com.garralin.ns.flowable.controller;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.adf.gbpm.flow.constant.ErrorCodeEnum;
import com.garralin.adf.gbpm.flow.entity.GbpmTbActivites;
import com.garralin.adf.gbpm.flow.service.GbpmFlowService;
import com.garralin.adf.gbpm.flow.service.GbpmProcessService;
import com.garralin.adf.gbpm.flow.service.GbpmTaskService;
import com.garralin.adf.gbpm.flow.utils.CallResult;
import com.garralin.adf.gbpm.flow.utils.ResponseResult;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "任务环节相关接口")
@RestController("flowableTaskController")
@CrossOrigin
@RequestMapping("/open/task")
public class TaskController {

	private final static Logger log = LoggerFactory.getLogger(TaskController.class);

	@Autowired
	GbpmFlowService gbpmFlowService;

	/**
	 * Used only by getTaskUrl, for the historic process instance and for the form address
	 * configured on a node.
	 */
	@Autowired
	GbpmProcessService gbpmProcessService;

	/**
	 * Does the engine work for every endpoint here. The controller only looks up the task, checks
	 * the caller's input and maps outcomes to responses.
	 */
	@Autowired
	GbpmTaskService gbpmTaskService;

	/**
	 * Supplies the current operator. Most endpoints read the full user record, while claimTaskUser
	 * uses only the id.
	 */
	@Autowired
	ITokenService tokenService;

	/**
	 * 流转当前任务
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "流转当前任务", notes = "根据条件流转当前任务")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "processInstanceId", value = "流程实例ID", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "actDefKey", value = "环节标识", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "comment", value = "流转记录", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "approvalType", value = "审核结果", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "variableData", value = "任务参数JSON字符串", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "nextAssignee", value = "下环节任务执行人", required = false, dataTypeClass = String.class) })
	@PostMapping("/completProcessByParams")
	public ResponseResult<Void> completProcessByParams(HttpServletRequest request, String processInstanceId,
			String taskId, String actDefKey, String comment, String approvalType, String variableData,
			String nextAssignee) {
		try {
			// The operator's id, name and region code (getXzqdm) are handed to the task service as
			// the completing user.
			SysUserDTO loginUserInfo = tokenService.queryCurrentSysUserWithNull();

			String completeUser = loginUserInfo.getId();
			String completeUserName = loginUserInfo.getUsername();
			String completeUserRegion = loginUserInfo.getXzqdm();

			JSONObject jo = null;
			// A null or empty variableData leaves jo null, so no parsed variables are passed on.
			// Malformed JSON throws here and ends up in the catch below.
			if (StringUtils.isNotEmpty(variableData)) {
				jo = JSONObject.parseObject(variableData);
			}

			// taskId is optional, so the service gets both the instance id and a possibly empty
			// task id. A null result is reported as DATA_NOT_EXIST with a hint that someone else
			// may already have handled it.
			Task task = gbpmTaskService.getProcessInstanceActiveTask(processInstanceId, taskId);
			if (task == null) {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "任务不存在!请确认是否已被他人处理");
			}

			// The caller must either name the task directly or name the node the active task sits
			// on. For example, with taskId empty, actDefKey "a1" and the active task on node "a1",
			// the completion goes ahead. On node "b2", or with actDefKey null, the response is
			// "参数错误!" because String.equals(null) is false.
			if (StringUtils.isNotEmpty(taskId) || task.getTaskDefinitionKey().equals(actDefKey)) {
				// Unlike the agree and refuse endpoints, this passes the resolved Task object and
				// forwards approvalType exactly as the caller sent it.
				gbpmTaskService.completeProcessActiveTask(task, comment, completeUser, completeUserName,
						completeUserRegion, approvalType, jo, nextAssignee);
			} else {
				return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, "参数错误!");
			}
			return ResponseResult.success();
		} catch (Exception ex) {
			// JSON parse failures and service exceptions alike come back as UNHANDLED_EXCEPTION,
			// carrying only the exception message.
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
		}
	}

	/**
	 * 流转当前任务
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "同意通过流转任务", notes = "根据条件流转当前任务")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "processInstanceId", value = "流程实例ID", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "actDefKey", value = "环节标识", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "comment", value = "流转记录", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "variableData", value = "任务参数JSON字符串", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "nextAssignee", value = "下环节任务执行人", required = false, dataTypeClass = String.class) })
	@PostMapping("/completProcessByAgree")
	public ResponseResult<Void> completProcessByAgree(HttpServletRequest request, String processInstanceId,
			String taskId, String actDefKey, String comment, String variableData, String nextAssignee) {
		try {
			// Same operator lookup as completProcessByParams. Its three values go to the task
			// service as the completing user.
			SysUserDTO loginUserInfo = tokenService.queryCurrentSysUserWithNull();

			String completeUser = loginUserInfo.getId();
			String completeUserName = loginUserInfo.getUsername();
			String completeUserRegion = loginUserInfo.getXzqdm();

			JSONObject jo = null;
			if (StringUtils.isNotEmpty(variableData)) {
				jo = JSONObject.parseObject(variableData);
			}

			// The task is fetched here to confirm it exists and to check its node key. The
			// completion call below is given ids, not this object.
			Task task = gbpmTaskService.getProcessInstanceActiveTask(processInstanceId, taskId);
			if (task == null) {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "任务不存在!请确认是否已被他人处理");
			}

			if (StringUtils.isNotEmpty(taskId) || task.getTaskDefinitionKey().equals(actDefKey)) {
				// Passes processInstanceId and the caller's taskId, even an empty one, with the
				// approval type fixed to "agree".
				gbpmTaskService.completeProcessActiveTask(processInstanceId, taskId, comment, completeUser,
						completeUserName, completeUserRegion, "agree", jo, nextAssignee);
			} else {
				return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, "参数错误!");
			}
			return ResponseResult.success();
		} catch (Exception ex) {
			// Any exception, including a JSON parse error from variableData, is returned as
			// UNHANDLED_EXCEPTION with its message.
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
		}
	}

	/**
	 * 流转当前任务
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "审核不通过流转任务", notes = "根据条件流转当前任务")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "processInstanceId", value = "流程实例ID", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "actDefKey", value = "环节标识", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "comment", value = "流转记录", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "variableData", value = "任务参数JSON字符串", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "nextAssignee", value = "下环节任务执行人", required = false, dataTypeClass = String.class) })
	@PostMapping("/completProcessByRefuse")
	public ResponseResult<Void> completProcessByRefuse(HttpServletRequest request, String processInstanceId,
			String taskId, String actDefKey, String comment, String variableData, String nextAssignee) {
		try {
			// Same operator lookup as completProcessByAgree. Its values identify who refused the
			// task.
			SysUserDTO loginUserInfo = tokenService.queryCurrentSysUserWithNull();

			String completeUser = loginUserInfo.getId();
			String completeUserName = loginUserInfo.getUsername();
			String completeUserRegion = loginUserInfo.getXzqdm();

			JSONObject jo = null;
			if (StringUtils.isNotEmpty(variableData)) {
				jo = JSONObject.parseObject(variableData);
			}

			Task task = gbpmTaskService.getProcessInstanceActiveTask(processInstanceId, taskId);
			if (task == null) {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "任务不存在!请确认是否已被他人处理");
			}

			// Same guard as the other completion endpoints: either a task id is given or actDefKey
			// matches the active task's node.
			if (StringUtils.isNotEmpty(taskId) || task.getTaskDefinitionKey().equals(actDefKey)) {
				// Identical to completProcessByAgree except that the approval type is fixed to
				// "refuse".
				gbpmTaskService.completeProcessActiveTask(processInstanceId, taskId, comment, completeUser,
						completeUserName, completeUserRegion, "refuse", jo, nextAssignee);
			} else {
				return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, "参数错误!");
			}
			return ResponseResult.success();
		} catch (Exception ex) {
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
		}
	}

	/**
	 * 回退到上一个用户任务节点。如果没有指定，则回退到上一个任务。
	 * 
	 * @param request
	 * @param processInstanceId
	 * @param taskId
	 * @param actDefKey
	 * @param targetKey
	 * @param reason
	 * @return
	 */
	@ApiOperation(value = "回退到上一个用户任务节点。如果没有指定，则回退到上一个任务。", notes = "根据条件退回任务")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "processInstanceId", value = "流程实例ID", required = true),
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "actDefKey", value = "环节标识", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "targetKey", value = "回退节点", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "reason", value = "驳回原因", required = true, dataTypeClass = String.class) })
	@PostMapping("/backToRuntimeTask")
	public ResponseResult<Void> backToRuntimeTask(HttpServletRequest request, String processInstanceId, String taskId,
			String actDefKey, String targetKey, String reason, String targetUser) {
		// Declared before the try block but read only inside it.
		SysUserDTO loginUserInfo = null;
		try {
			loginUserInfo = tokenService.queryCurrentSysUserWithNull();

			String userId = loginUserInfo.getId();
			String userName = loginUserInfo.getUsername();
			String userRegion = loginUserInfo.getXzqdm();

			// The active task is resolved the same way as for completion, and a missing task gives
			// DATA_NOT_EXIST before any send-back is tried.
			Task task = gbpmTaskService.getProcessInstanceActiveTask(processInstanceId, taskId);
			if (task == null) {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "任务不存在!请确认是否已被他人处理");
			}
			// Same taskId-or-node-key guard as completion, so a bare instance id with a mismatched
			// or missing actDefKey is refused.
			if (StringUtils.isNotEmpty(taskId) || task.getTaskDefinitionKey().equals(actDefKey)) {
				// targetKey is optional according to the API docs and targetUser is taken straight
				// from the request, while the last argument is passed as null. The service reports
				// failure through CallResult instead of throwing, so its message is copied into
				// the error response.
				CallResult cr = gbpmTaskService.backTaskToTarget(task, userId, userName, userRegion, reason, targetKey,
						targetUser, null);
				if (cr.isSuccess()) {
					return ResponseResult.success();
				} else {
					return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, cr.getErrorMessage());
				}
			} else {
				return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, "参数错误!");
			}
		} catch (Exception e) {
			// The stack trace goes to standard error, not to the class logger.
			e.printStackTrace();
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, e.getMessage());
		}
	}

	/**
	 * 自由跳
	 * 
	 * @param request
	 * @param processInstanceId
	 * @param taskId
	 * @param actDefKey
	 * @param targetKey
	 * @param reason
	 * @return
	 */
	@ApiOperation(value = "自由跳", notes = "自由跳")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "processInstanceId", value = "流程实例ID", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "actDefKey", value = "环节标识", required = false, dataTypeClass = String.class),
			@ApiImplicitParam(name = "targetKey", value = "回退节点", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "reason", value = "原因", required = true, dataTypeClass = String.class) })
	@PostMapping("/freeJump")
	public ResponseResult<Void> freeJump(HttpServletRequest request, String processInstanceId, String taskId,
			String actDefKey, String targetKey, String reason) {
		try {
			// Same operator lookup as the other write endpoints. The values identify who made the
			// jump.
			SysUserDTO loginUserInfo = tokenService.queryCurrentSysUserWithNull();

			String userId = loginUserInfo.getId();
			String userName = loginUserInfo.getUsername();
			String userRegion = loginUserInfo.getXzqdm();

			Task task = gbpmTaskService.getProcessInstanceActiveTask(processInstanceId, taskId);
			if (task == null) {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "任务不存在!请确认是否已被他人处理");
			}

			// Uses the same guard as backToRuntimeTask. Here targetKey is marked required in the
			// API docs, but the controller does not check it.
			if (StringUtils.isNotEmpty(taskId) || task.getTaskDefinitionKey().equals(actDefKey)) {
				// Passes an empty string where backToRuntimeTask forwards targetUser, and null as
				// the last argument. The outcome comes back through CallResult.
				CallResult cr = gbpmTaskService.freeJump(task, userId, userName, userRegion, reason, targetKey, "",
						null);
				if (cr.isSuccess()) {
					return ResponseResult.success();
				} else {
					return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, cr.getErrorMessage());
				}
			} else {
				return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, "参数错误!");
			}
		} catch (Exception e) {
			// Errors thrown during the jump are printed to standard error and also returned with
			// their message.
			e.printStackTrace();
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, e.getMessage());
		}
	}

	@ApiOperation(value = "撤回任务", notes = "撤回用户提交的任务")
	@ApiImplicitParams({ @ApiImplicitParam(name = "taskId", value = "任务ID", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "reason", value = "驳回或撤回原因", required = true, dataTypeClass = String.class) })
	@PostMapping(value = "/revokeTask")
	public ResponseResult<Void> revokeTask(String taskId, String reason) {

		// The third argument is fixed to false. This method has no login lookup and no try block,
		// so an exception from the service propagates out of it instead of becoming an error
		// result.
		CallResult cr = gbpmTaskService.revokeSelfTask(taskId, reason, false);

		if (cr.isSuccess()) {
			return ResponseResult.success();
		} else {
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, cr.getErrorMessage());
		}
	}

	@ApiOperation(value = "获取任务对应的连接地址", notes = "根据ID获取任务对应的连接地址")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = true, dataTypeClass = String.class) })
	@GetMapping(value = "/getTaskUrl")
	public ResponseResult<String> getTaskUrl(String taskId) {
		try {
			// Uses a historic lookup, so both finished and still-open tasks are found.
			HistoricTaskInstance hti = gbpmTaskService.getTaskDetail(taskId);
			if (hti != null) {
				String readOnly = "false";
				// A task with an end time is finished, so its form link carries readOnly=true.
				if (hti.getEndTime() != null) {
					readOnly = "true";
				}
				
				// Read only for the business key, which is added to the link as bkey.
				HistoricProcessInstance hpi = gbpmProcessService.getHistoricProcessInstance(hti.getProcessInstanceId());
				
				// Every value is URL-encoded as UTF-8, and a null business key becomes an empty
				// bkey. For example, an open task with id "t 1" starts the query as
				// "?taskId=t+1&readOnly=false", because URLEncoder turns a space into '+'.
				String urlParams = "?taskId=" + URLEncoder.encode(taskId, "UTF-8") + "&readOnly=" + readOnly
						+ "&taskDefKey=" + URLEncoder.encode(hti.getTaskDefinitionKey(), "UTF-8")
						+ "&processDefinitionId=" + URLEncoder.encode(hti.getProcessDefinitionId(), "UTF-8")
						+ "&processInstanceId=" + URLEncoder.encode(hti.getProcessInstanceId(), "UTF-8") + "&bkey="
						+ URLEncoder.encode(StringUtils.defaultString(hpi.getBusinessKey()), "UTF-8");

				// The form address comes from the activity configured for this process definition
				// and node key.
				GbpmTbActivites activites = gbpmProcessService.findActivityByParam(hti.getProcessDefinitionId(),
						hti.getTaskDefinitionKey());
				String url = activites.getFormUrl();

				if (StringUtils.isNotEmpty(url)) {
					// The query string is appended as it stands, so "/form/edit" becomes
					// "/form/edit?taskId=...&readOnly=...". A null or empty form address instead
					// yields DATA_NOT_EXIST.
					url += urlParams;
					return ResponseResult.success(url);
				} else {
					return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "没有找到对应的页面信息");
				}

			} else {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "没有找到对应的任务信息");
			}
		} catch (Exception ex) {
			// Encoding or lookup failures surface as UNHANDLED_EXCEPTION with the exception
			// message.
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
		}
	}

	/**
	 * 认领任务
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "认领任务", notes = "根据条件认领任务")
	@ApiImplicitParams({ @ApiImplicitParam(name = "taskId", value = "任务ID", required = true, dataTypeClass = String.class) })
	@GetMapping(value = "/claimTaskUser")
	public ResponseResult<Void> claimTaskUser(HttpServletRequest request, String taskId) {
		try {
			// Only runtime tasks can be claimed. A task already completed or unknown gives null,
			// which is reported as DATA_NOT_EXIST.
			Task task = gbpmTaskService.getRuntimeTask(taskId);
			if (task != null) {
				// Only the id is needed, so this uses the id-only lookup instead of loading the
				// full user record.
				String userId = tokenService.queryCurrentSysUserId();
				// A claim refused by the service comes back as a failed CallResult, and its
				// message is returned unchanged.
				CallResult cr = gbpmTaskService.claimTask(task, userId);
				if (cr.isSuccess()) {
					return ResponseResult.success();
				} else {
					return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, cr.getErrorMessage());
				}
			} else {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "没有找到对应的任务信息");
			}
		} catch (Exception ex) {
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
		}
	}

	/**
	 * 任务转办
	 * 
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "任务转办", notes = "根据条件转办任务")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "delegateUser", value = "转办人", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "delegateUserName", value = "转办人名称", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "delegateUserRegion", value = "转办人行政区代码", required = true, dataTypeClass = String.class),
			@ApiImplicitParam(name = "taskId", value = "任务ID", required = true, dataTypeClass = String.class) })
	@GetMapping(value = "/transferTaskUser")
	public ResponseResult<Void> transferTaskUser(HttpServletRequest request, String taskId, String delegateUser,
			String delegateUserName, String delegateUserRegion) {
		try {
			// The current user is passed to transferTask as the one handing the task over.
			SysUserDTO loginUserInfo = tokenService.queryCurrentSysUserWithNull();

			String userId = loginUserInfo.getId();
			String userName = loginUserInfo.getUsername();
			String userRegion = loginUserInfo.getXzqdm();
			
			// Transfer, like claiming, works only on runtime tasks, so a finished task gives
			// DATA_NOT_EXIST.
			Task task = gbpmTaskService.getRuntimeTask(taskId);
			if (task != null) {
				// The return value is not examined, so success is returned whenever transferTask
				// finishes without throwing. The delegate id, name and region code are forwarded
				// exactly as received.
				gbpmTaskService.transferTask(task, userId, userName, userRegion, delegateUser, delegateUserName,
						delegateUserRegion);
				return ResponseResult.success();
			} else {
				return ResponseResult.error(ErrorCodeEnum.DATA_NOT_EXIST, "没有找到对应的任务信息");
			}
		} catch (Exception ex) {
			// Exceptions from the user lookup or the transfer are returned as UNHANDLED_EXCEPTION.
			return ResponseResult.error(ErrorCodeEnum.UNHANDLED_EXCEPTION, ex.getMessage());
		}
	}

}
