/*
 * Starts, advances and inspects Flowable approval processes for the apply items of an order,
 * choosing one of three configured flows from the order's grouptype. The batch startFlow loads the
 * order, maps grouptype to a FlowType and calls the per-item startFlow once per apply item, using
 * the item id as business key. With auto-submit, that call starts the main published definition,
 * works out the next node's assignee from the BPMN graph and completes the first task; otherwise
 * it only starts the flow by id. completeTask claims and completes a task with an approved flag.
 * checkAndHandleProcessComplete later reads active tasks and history and, for an ended, unrejected
 * instance, marks the apply item as passed.
 */
package com.garralin.ns.flowable.service;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.adf.gbpm.flow.entity.GbpmTbFlow;
import com.garralin.adf.gbpm.flow.entity.GbpmTbFlowPublish;
import com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment;
import com.garralin.adf.gbpm.flow.service.GbpmProcessService;
import com.garralin.adf.gbpm.flow.service.GbpmTaskService;
import com.garralin.adf.gbpm.flow.service.IGbpmTbFlowService;
import com.garralin.adf.gbpm.flow.service.IGbpmTbTaskCommentService;
import com.garralin.adf.gbpm.flow.utils.CallResult;
import com.garralin.adf.gbpm.flow.utils.MyPageData;
import com.garralin.adf.gbpm.flow.utils.MyPageParam;
import com.garralin.ns.flowable.dto.BatchFlowResult;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxApplyFilterDTO;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.ns.zyfx.utils.ObjectUtils;
import com.garralin.sso.client.client.RoleClient;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysRole;
import com.garralin.sso.client.rpc.RpcSysUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtensionElement;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Gateway;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.UserTask;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.variable.api.history.HistoricVariableInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 共享应用审批流程服务
 * 提供流程启动、审批、终止等功能
 */
@Service
public class ShareFlowService {

    private static final Logger log = LoggerFactory.getLogger(ShareFlowService.class);

    /**
     * Same service type as applyService below; only queryMyTodoOrdersWithFlow reads through this
     * field, to load the apply item named by a task's business key.
     */
    @Autowired
    ZyfxObjectApplyService zyfxObjectApplyService;

    /**
     * Read only on the auto-submit path of startFlow, to load the flow record and its main
     * published version.
     */
    @Autowired
    IGbpmTbFlowService gbpmTbFlowService;
    /**
     * 流程类型枚举
     */
    public enum FlowType {
        /**
         * 服务审批
         */
        SERVICE("服务审批", "serviceFlowId"),

        /**
         * 数据审批
         */
        DATA("数据审批", "dataFlowId"),

        /**
         * 工具审批
         */
        TOOL("工具审批", "toolFlowId");

        /**
         * Chinese label placed in process titles, log lines and error messages, for example "数据审批"
         * for DATA.
         */
        private final String description;
        /**
         * Suffix used only in the "flow id not configured" message, giving for example
         * "share.flow.dataFlowId"; getFlowIdByType picks the field by switch, not by this key.
         */
        private final String configKey;

        FlowType(String description, String configKey) {
            this.description = description;
            this.configKey = configKey;
        }

        public String getDescription() {
            return description;
        }

        public String getConfigKey() {
            return configKey;
        }
    }

    // ========== 注入依赖 ==========

    @Autowired
    private GbpmProcessService gbpmProcessService;

    /**
     * Wrapper used to claim and complete tasks, fetch a runtime task by id and page a user's to-do
     * tasks.
     */
    @Autowired
    private GbpmTaskService gbpmTaskService;

    /**
     * Flowable engine task queries: active tasks by process instance or by business key.
     */
    @Autowired
    private TaskService taskService;

    /**
     * Reads variables while an instance is still running; resolveExpression and
     * restoreProxyObjectLimit fall back to history when it throws.
     */
    @Autowired
    private RuntimeService runtimeService;

    /**
     * Historic instance and variable queries, which still answer after an instance has ended.
     */
    @Autowired
    private HistoryService historyService;

    // ========== 配置属性 ==========

    /**
     * 是否启用审批流程功能
     */
    @Value("${share.flow.enabled:false}")
    private Boolean flowEnabled;

    /**
     * The empty default makes checkFlowInfo return false and startFlow throw for SERVICE until a
     * value is configured.
     */
    @Value("${share.flow.serviceFlowId:}")
    private String serviceFlowId;

    /**
     * Flow id for DATA (grouptype 1); an empty value blocks starting data approvals.
     */
    @Value("${share.flow.dataFlowId:}")
    private String dataFlowId;

    /**
     * Flow id for TOOL (grouptype 3); an empty value blocks starting tool approvals.
     */
    @Value("${share.flow.toolFlowId:}")
    private String toolFlowId;

    /**
     * Order and apply-item access: the batch start loads the order detail here, and the completion
     * callback reads and updates the apply item.
     */
    @Resource
    private ZyfxObjectApplyService applyService;

    /**
     * Source of the approval comment records returned by getProcessAuditRecords.
     */
    @Autowired
    private IGbpmTbTaskCommentService gbpmTbTaskCommentService;


    /**
     * Loads the process definition and its BPMN model so the next-node and current-node lookups
     * can walk the graph.
     */
    @Autowired
    private RepositoryService repositoryService;

    /**
     * Used by getUserName to turn a resolved user id into a display name.
     */
    @Autowired
    UserClient userClient;

    /**
     * Used by getUsersByRole to list the users holding a role.
     */
    @Autowired
    private RoleClient roleClient;

    /**
     * Returns true only when the feature switch is on and the flow id for this grouptype is
     * non-empty. The grouptype is converted first, so a null or unsupported value throws
     * IllegalArgumentException even when the feature is off. Example: grouptype 2 maps to SERVICE;
     * with share.flow.serviceFlowId left empty the result is false.
     */
    public Boolean checkFlowInfo(Short grouptype) {
        FlowType type = convertGrouptypeToFlowType(grouptype);
        String flowId = getFlowIdByType(type);

        // The disabled check comes before the flow id check, so a disabled feature reports false
        // whatever ids are configured.
        if (!flowEnabled) {

            return false;
        } else {
            if (flowEnabled && StringUtils.isEmpty(flowId)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 根据订单ID批量启动审批流程
     * 根据订单的 grouptype 判断流程类型，遍历订单下的所有申请项，每个申请项启动一个流程
     *
     * @param zyfxApplyOrderId 订单ID
     * @param isAutoSubmit     是否自动提交
     * @return 批量流程启动结果
     */
    @Transactional
    public BatchFlowResult startFlow(String zyfxApplyOrderId, Boolean isAutoSubmit) {
        // Fails before any database work, so a disabled feature never loads the order.
        if (!flowEnabled) {
            throw new RuntimeException("流程功能未启用，请检查配置 share.flow.enabled");
        }

        // 1. 查询订单详情
        ZyfxApplyOrder order = applyService.findOrderDetailById(zyfxApplyOrderId);
        // A missing order aborts the whole batch; no partial result is returned.
        if (order == null) {
            throw new RuntimeException("订单不存在: " + zyfxApplyOrderId);
        }

        // 2. 检查是否有申请项
        List<ZyfxObjectApply> applyObjects = order.getDetails();
        // An order with a null or empty detail list is rejected, so the result always has a total
        // count of at least one.
        if (applyObjects == null || applyObjects.isEmpty()) {
            throw new RuntimeException("订单中没有申请项: " + zyfxApplyOrderId);
        }

        // 3. 根据订单的 grouptype 判断流程类型
        Short grouptype = order.getGrouptype();
        // A null grouptype is reported here with the order id, before convertGrouptypeToFlowType
        // would throw its own message.
        if (grouptype == null) {
            throw new RuntimeException("订单的 grouptype 为空: " + zyfxApplyOrderId);
        }
        // An unsupported grouptype throws IllegalArgumentException from here, outside the per-item
        // try, so the call fails instead of recording every item as a failure.
        FlowType flowType = convertGrouptypeToFlowType(grouptype);

        // 4. 初始化批量结果
        BatchFlowResult result = new BatchFlowResult();
        // The result is keyed by the order's own id, which can differ in form from the id string
        // passed in.
        result.setOrderId(order.getId());
        // Total is fixed to the item count before the loop; calculate() later derives rates from
        // it and the recorded successes and failures.
        result.setTotalCount(applyObjects.size());

        log.info("开始批量启动流程 - 订单ID: {}, 流程类型: {}, 申请项数量: {}",
                zyfxApplyOrderId, flowType.getDescription(), applyObjects.size());

        // 5. 遍历所有申请项，为每个申请项启动独立的流程
        for (ZyfxObjectApply apply : applyObjects) {
            // Each item has its own try, so one failed start is recorded and the loop goes on;
            // items already started stay started. The per-item startFlow is called through this
            // object, not the Spring proxy, so its @Transactional adds no boundary of its own and
            // every item runs in this method's transaction.
            try {
                // 5.1 构建流程变量
                Map<String, Object> variables = new HashMap<>();
                // These variables become process variables; the per-item startFlow adds initiator,
                // businessKey, flowType and startTime on top and overwrites any key of the same
                // name.
                variables.put("orderId", order.getId());
                variables.put("orderCode", order.getCode());
                variables.put("orderName", order.getName());
                variables.put("grouptype", grouptype);
                variables.put("applyId", apply.getId());
                // applyName and objectName both carry the object name, so process expressions can
                // use either key.
                variables.put("applyName", apply.getObjectname());
                variables.put("objectId", apply.getObjectid());
                variables.put("objectName", apply.getObjectname());
                variables.put("userId", apply.getUserid());
                variables.put("userName", apply.getUsername());
                variables.put("tel", apply.getTel());
                variables.put("email", apply.getEmail());
                variables.put("dwmc", apply.getDwmc());
                variables.put("purpose", apply.getPurpose());
                variables.put("bz", apply.getBz());

                // 5.2 构建流程标题
                String title = String.format("%s申请-%s", flowType.getDescription(), apply.getObjectname());

                // 5.3 启动流程（使用申请项ID作为业务key）
                String processInstanceId = startFlow(
                        flowType,
                        title,
                        apply.getId(),
                        order.getUserid(),
                        order.getUsername(),
                        variables,
                        isAutoSubmit
                );

                // 5.4 记录成功
                result.addSuccess(apply.getId(), apply.getObjectname(), apply.getObjectid(), processInstanceId);
                // Logged after addSuccess, so a result entry exists even if logging fails.
                log.info("流程启动成功 - 申请项ID: {}, 申请项名称: {}, 流程实例ID: {}",
                        apply.getId(), apply.getObjectname(), processInstanceId);

            } catch (Exception e) {
                // 5.5 记录失败
                String errorMsg = e.getMessage();
                // The message stored is that of the exception thrown by the per-item startFlow,
                // which wraps causes as "启动<description>流程失败: <cause>"; it can be null when the
                // cause has no message.
                result.addFailure(apply.getId(), apply.getObjectname(), apply.getObjectid(), errorMsg);
                // The exception is passed as the last argument so SLF4J prints its stack trace
                // after filling the three placeholders.
                log.error("流程启动失败 - 申请项ID: {}, 申请项名称: {}, 错误: {}",
                        apply.getId(), apply.getObjectname(), errorMsg, e);
            }
        }

        // 6. 计算成功率和状态
        result.calculate();

        // Counts are read after calculate(), so they reflect every item handled in the loop.
        log.info("批量启动流程完成 - 订单ID: {}, 总数: {}, 成功: {}, 失败: {}",
                zyfxApplyOrderId, result.getTotalCount(), result.getSuccessCount(), result.getFailureCount());

        // Returned even when every item failed; callers must inspect the counts or status rather
        // than expect an exception.
        return result;
    }

    /**
     * 启动审批流程实例（业务方法）
     * 业务方只需提供业务数据，无需关心流程操作细节
     *
     * @param flowType 流程类型
     * @param title 流程标题
     * @param businessKey 业务key（如申请项ID）
     * @param userId 发起人ID
     * @param userName 发起人姓名
     * @param variables 流程变量（业务数据）
     * @param isAutoSubmit 是否自动提交（true=启动后自动完成第一个任务节点，false=仅启动流程不提交）
     * @return 流程实例ID
     */
    @Transactional
    public String startFlow(FlowType flowType, String title, String businessKey,
                            String userId, String userName, Map<String, Object> variables, Boolean isAutoSubmit) {
        // Repeats the feature check because this overload is public and can be called without the
        // batch method.
        if (!flowEnabled) {
            throw new RuntimeException("流程功能未启用，请检查配置 share.flow.enabled");
        }

        // Maps the enum to one of the three configured id fields.
        String flowId = getFlowIdByType(flowType);
        // A null or empty id throws with the config key in the message, for example
        // "share.flow.toolFlowId" for TOOL.
        if (flowId == null || flowId.isEmpty()) {
            throw new RuntimeException("流程ID未配置，请检查配置 share.flow." + flowType.getConfigKey());
        }
        // Every failure below, including the "not started" error thrown when no instance was
        // created, is caught and rethrown with the prefix "启动<description>流程失败: ".
        try {
            // 合并流程变量
            Map<String, Object> processVariables = new HashMap<>();
            // Caller variables are copied first so the base variables put next override caller
            // keys of the same name, such as businessKey.
            if (variables != null) {
                processVariables.putAll(variables);
            }

            // 添加基础变量
            processVariables.put("initiator", userId);
            processVariables.put("initiatorName", userName);
            processVariables.put("businessKey", businessKey);
            processVariables.put("flowType", flowType.name());
            processVariables.put("startTime", new Date());

            // Stays null when the auto-submit path finds no enabled flow record or no main
            // publish; the null check after the branches turns that into an error.
            ProcessInstance processInstance = null;
            // A null isAutoSubmit fails unboxing here; the NullPointerException is caught and
            // wrapped like any other start failure.
            if (isAutoSubmit) {
                // 获取流程的主发布版本
                GbpmTbFlow flow = gbpmTbFlowService.getById(flowId);
                // Only a flow record with status 1 is started on this path; a missing record or
                // any other status leaves processInstance null.
                if (flow != null && 1 == flow.getStatus()) {
                    // The main publish id selects the published version, and its process
                    // definition id is what gets started, not the latest deployment of the flow
                    // id.
                    GbpmTbFlowPublish flowPublish = gbpmTbFlowService.getFlowPublishById(flow.getMainPublishId());
                    if (flowPublish != null) {
                        // 启动流程
                        processInstance = gbpmProcessService.startByProcDefId(
                                title,
                                flowPublish.getProcDefId(),
                                businessKey,
                                userId,
                                processVariables
                        );
                        // 自动提交：完成第一个任务节点
                        List<Task> firstTasks = taskService.createTaskQuery()
                                .processInstanceId(processInstance.getId())
                                .active()
                                .list();

                        // If the new instance has no active task, nothing is completed and the
                        // instance id is still returned.
                        if (!firstTasks.isEmpty()) {
                            // With several active tasks, for example after a parallel split at the
                            // start, only the first one returned is completed.
                            Task firstTask = firstTasks.get(0);
                            // 查询下一节点的执行人并设置流程变量
                            List<NextNodeAssignee> nextAssignees = getNextNodeAssignees(processInstance.getId());
                            if (!nextAssignees.isEmpty()) {
                                // Only the first node found is used, though gateways can yield
                                // several.
                                NextNodeAssignee nextAssignee = nextAssignees.get(0); // 取第一个下一节点

                                // For a USER node the resolved assignee id becomes the
                                // nextAssignee variable, which the next node's assignee expression
                                // can read; an unresolved id sets nothing.
                                if ("USER".equals(nextAssignee.getAssignmentType()) &&
                                        StringUtils.isNotEmpty(nextAssignee.getAssigneeUserId())) {
                                    // 设置单个执行人
                                    processVariables.put("nextAssignee", nextAssignee.getAssigneeUserId());
                                    log.info("设置下一节点执行人 - 用户ID: {}, 用户名: {}",
                                            nextAssignee.getAssigneeUserId(), nextAssignee.getAssigneeUserName());
                                } else if ("CANDIDATE_USERS".equals(nextAssignee.getAssignmentType()) &&
                                        nextAssignee.getCandidateUserIds() != null &&
                                        !nextAssignee.getCandidateUserIds().isEmpty()) {
                                    // 设置候选用户（取第一个）
                                    String selectedUser = nextAssignee.getCandidateUserIds().get(0);
                                    // Takes the first resolved candidate in BPMN order; candidates
                                    // ["u1","u2"] give nextAssignee "u1".
                                    processVariables.put("nextAssignee", selectedUser);
                                    log.info("设置下一节点执行人（候选用户） - 用户ID: {}", selectedUser);
                                } else if ("CANDIDATE_GROUPS".equals(nextAssignee.getAssignmentType()) &&
                                        nextAssignee.getCandidateUserIds() != null &&
                                        !nextAssignee.getCandidateUserIds().isEmpty()) {
                                    // 设置候选组（取第一个用户）
                                    String selectedUser = nextAssignee.getCandidateUserIds().get(0);
                                    processVariables.put("nextAssignee", selectedUser);
                                    log.info("设置下一节点执行人（候选组） - 用户ID: {}", selectedUser);
                                }
                            }

                            // 构建提交时的流程变量
                            JSONObject jsonObject = new JSONObject(processVariables);
                            jsonObject.put("autoSubmit", true);
                            jsonObject.put("submitTime", new Date());
                            // 完成任务
                            this.gbpmTaskService.completeProcessActiveTask(
                                    firstTask,
                                    "自动提交",
                                    userId,
                                    userName,
                                    null,
                                    "agree",
                                    jsonObject,
                                    null
                            );

                            // The log line says the next assignee was set even when no branch
                            // above put one.
                            log.info("{}流程启动并自动提交成功 - 流程ID: {}, 流程实例ID: {}, 业务Key: {}, 发起人: {}, 下一节点执行人已设置",
                                    flowType.getDescription(), flowId, processInstance.getId(), businessKey, userName);
                        }
                    }
                }


            } else {
                // 不自动提交：仅启动流程，不完成第一个任务
                processInstance = gbpmProcessService.startByFlowId(
                        flowId,
                        title,
                        businessKey,
                        userId,
                        processVariables
                );

                // startByFlowId resolves the definition from the flow id inside the wrapper,
                // unlike the auto-submit path's explicit main publish lookup.
                log.info("{}流程启动成功 - 流程ID: {}, 流程实例ID: {}, 业务Key: {}, 发起人: {}",
                        flowType.getDescription(), flowId, processInstance.getId(), businessKey, userName);
            }

            // Reached on either path; a null instance means nothing was started, and the message
            // is then wrapped again by the catch below.
            if (processInstance == null) {
                throw new RuntimeException("流程未启用或未配置主发布版本: " + flowId);
            }
            // The engine instance id is what the batch method records per item.
            return processInstance.getId();

        } catch (Exception e) {
            // Logs the original cause with the flow id and business key before wrapping.
            log.error("启动{}流程失败 - 流程ID: {}, 业务Key: {}", flowType.getDescription(), flowId, businessKey, e);
            throw new RuntimeException("启动" + flowType.getDescription() + "流程失败: " + e.getMessage(), e);
        }
    }

    /**
     * 完成任务（审批通过或拒绝）
     * 此方法会先领取任务（转办），然后再完成任务
     *
     * @param taskId 当前任务ID
     * @param userId 处理人ID
     * @param userName 处理人姓名
     * @param areaCode 审批区域编码
     * @param approved 是否批准（true=通过，false=拒绝）
     * @param comment 审批意见
     * @param variables 流程变量（可用于条件判断等）
     * @param nextAssignees 下一节点执行人ID（可选）
     */
    @Transactional
    public void completeTask(String taskId, String userId, String userName,
                            String areaCode, boolean approved, String comment,
                            Map<String, Object> variables, String nextAssignees) {
        // Every failure, including a missing task, is rethrown as "完成任务失败: <cause>", for example
        // "完成任务失败: 任务不存在或已被处理".
        try {
            // 查询任务信息
            Task task = gbpmTaskService.getRuntimeTask(taskId);
            // A null task means the id is unknown or the task is no longer active; the task is
            // then claimed with an empty second argument before completion.
            if (task == null) {
                throw new RuntimeException("任务不存在或已被处理");
            }

            // 1. 领取任务（转办）
            gbpmTaskService.claimTask(task, "");

            // 2. 准备流程变量
            JSONObject processVariables = new JSONObject();
            // Caller variables go in first so approved, comment, approver, approverName and
            // approveTime always win over caller keys of the same name.
            if (variables != null) {
                processVariables.putAll(variables);
            }

            // 添加审批相关变量
            processVariables.put("approved", approved);
            processVariables.put("comment", comment);
            processVariables.put("approver", userId);
            processVariables.put("approverName", userName);
            processVariables.put("approveTime", new Date());

            // 确定审核状态
            String approvalType = approved ? "agree" : "refuse";

            // 3. 完成任务（传入下一节点执行人）
            gbpmTaskService.completeProcessActiveTask(
                    task,
                    comment,
                    userId,
                    userName,
                    areaCode,
                    approvalType,
                    processVariables,
                    nextAssignees
            );

            // Uses the task loaded above for the instance id, which stays readable after
            // completion.
            log.info("任务完成 - 任务ID: {}, 处理人: {}, 审批结果: {}, 流程实例ID: {}",
                    taskId, userName, approved ? "同意" : "拒绝", task.getProcessInstanceId());

        } catch (Exception e) {
            // The task id is logged because the task itself may be null when this is reached.
            log.error("完成任务失败 - 任务ID: {}", taskId, e);
            throw new RuntimeException("完成任务失败: " + e.getMessage(), e);
        }
    }

    /**
     * 审批通过（快捷方法）
     * 此方法会先领取任务（转办），然后再完成任务
     *
     * @param taskId 当前任务ID
     * @param userId 处理人ID
     * @param userName 处理人姓名
     * @param areaCode 审批区域编码
     * @param comment 审批意见
     * @param variables 流程变量（可用于条件判断等）
     * @param nextAssignees 下一节点执行人ID（可选）
     */
    public void approveTask(String taskId, String userId, String userName,String areaCode,
                              String comment, Map<String, Object> variables,String nextAssignees) {
        // Delegates with approved=true and passes the caller's next assignees through to the
        // completion.
        completeTask(taskId, userId, userName,areaCode, true, comment, variables, nextAssignees);
    }

    /**
     * 审批拒绝（快捷方法）
     */
    public void rejectTask(String taskId, String userId, String userName,String areaCode,
                           String comment, Map<String, Object> variables) {
        // Rejection always passes null next assignees, since a refusal names no next assignee
        // here.
        completeTask(taskId, userId, userName, areaCode,false, comment, variables, null);
    }

    /**
     * 终止审批流程
     *
     * @param processInstanceId 流程实例ID
     * @param userId 操作人ID
     * @param reason 终止原因
     * @return 终止结果
     */
    @Transactional
    public CallResult stopProcess(String processInstanceId, String userId, String reason) {
        // The wrapper's CallResult is returned as-is; only exceptions are wrapped as "终止流程失败:
        // <cause>".
        try {
            CallResult result = gbpmProcessService.stopProcessInstance(processInstanceId, userId, reason);

            // An unsuccessful result is logged as a warning and still returned without an
            // exception, so callers must check isSuccess.
            if (result.isSuccess()) {
                log.info("流程终止成功 - 流程实例ID: {}, 操作人: {}, 原因: {}",
                        processInstanceId, userId, reason);
            } else {
                log.warn("流程终止失败 - 流程实例ID: {}, 错误信息: {}",
                        processInstanceId, result.getErrorMessage());
            }

            return result;

        } catch (Exception e) {
            log.error("终止流程异常 - 流程实例ID: {}", processInstanceId, e);
            throw new RuntimeException("终止流程失败: " + e.getMessage(), e);
        }
    }

    /**
     * 删除审批流程实例
     *
     * @param processInstanceId 流程实例ID
     * @param deleteReason 删除原因
     * @param cascade 是否级联删除
     */
    @Transactional
    public void deleteProcess(String processInstanceId, String deleteReason, boolean cascade) {
        try {
            // The cascade flag is passed straight to the wrapper, and the outcome is logged only
            // when no exception was thrown.
            gbpmProcessService.deleteProcessInstance(processInstanceId, deleteReason, cascade);

            log.info("流程实例删除成功 - 流程实例ID: {}, 级联删除: {}, 原因: {}",
                    processInstanceId, cascade, deleteReason);

        } catch (Exception e) {
            log.error("删除流程实例失败 - 流程实例ID: {}", processInstanceId, e);
            throw new RuntimeException("删除流程实例失败: " + e.getMessage(), e);
        }
    }

    /**
     * 根据业务key查询当前审批任务列表
     */
    public List<Task> queryTaskListByBusinessKey(String businessKey){
        // Only active tasks are returned. A blank business key adds no filter, so every active
        // task in the engine comes back; for example checkAndHandleProcessComplete("") then sees
        // tasks and returns false.
        TaskQuery taskQuery = taskService.createTaskQuery().active();
        if(StrUtil.isNotBlank(businessKey)){
            taskQuery.processInstanceBusinessKey(businessKey);
        }
        // An empty list means no running task carries this business key, whether the instance has
        // ended or never existed.
        List<Task> taskList = taskQuery.list();
        return taskList;
    }

    /**
     * 查询待办任务
     */
    public MyPageData<Task> queryMyTodo(String userId){
        // Fixed page size of 100; no page number is set here, so the wrapper's default page is
        // read.
        MyPageParam myPageParam = new MyPageParam();
        myPageParam.setPageSize(100);
        // The user id is the only filter passed; the three nulls leave the other criteria unset.
        MyPageData<Task> tasks = gbpmTaskService.getTaskListByUserName(userId, null, null, null, myPageParam);
        return tasks;
    }

    /**
     * 根据业务key获取流程审批记录
     * 用于前端展示流程历史和当前审批状态
     *
     * @param businessKey 业务key（如申请项ID）
     * @return 审批记录列表
     */
    public List<GbpmTbTaskComment> getProcessAuditRecords(String businessKey) {
        try {
            // An empty key returns early so the history query below never runs without a
            // business-key filter.
            if (StringUtils.isEmpty(businessKey)) {
                log.warn("业务Key为空");
                return new ArrayList<>();
            }

            // 1. 根据业务key查询历史流程实例
            String processInstanceId = null;

            // 1.1 查询历史流程实例（可以找到已完成的流程）
            HistoricProcessInstance historicProcessInstance = historyService
                    .createHistoricProcessInstanceQuery()
                    .processInstanceBusinessKey(businessKey)
                    .singleResult();

            // singleResult makes Flowable throw when two historic instances share the business
            // key; that is caught and rethrown as "获取审批记录失败: <cause>".
            if (historicProcessInstance != null) {
                processInstanceId = historicProcessInstance.getId();
                log.debug("找到流程实例 - businessKey: {}, processInstanceId: {}, 是否已完成: {}",
                        businessKey, processInstanceId, historicProcessInstance.getEndTime() != null);

                // 获取评论记录
                List<GbpmTbTaskComment> comments = gbpmTbTaskCommentService.getFlowTaskCommentList(processInstanceId);
                log.debug("获取到审批记录数量: {} - businessKey: {}, processInstanceId: {}",
                        comments != null ? comments.size() : 0, businessKey, processInstanceId);

                // A null comment list from the service is turned into an empty list, so callers
                // never get null.
                return comments != null ? comments : new ArrayList<>();
            }

            // No instance, running or ended, carries this key; an empty list is returned instead
            // of an error.
            log.warn("未找到业务Key对应的流程实例 - businessKey: {}", businessKey);
            return new ArrayList<>();

        } catch (Exception e) {
            log.error("获取审批记录失败 - businessKey: {}", businessKey, e);
            throw new RuntimeException("获取审批记录失败: " + e.getMessage(), e);
        }
    }

    /**
     * 查询用户待办任务（关联业务数据）
     * 用于前端"我的待办"列表
     *
     * @param userId 用户ID
     * @param filterDTO 查询条件
     * @return 申请单列表（包含任务信息）
     */
    public IPage<ZyfxObjectApply> queryMyTodoOrdersWithFlow(String userId, ZyfxApplyFilterDTO filterDTO) {
        // 1. 获取用户待办任务列表
        MyPageParam myPageParam = new MyPageParam();
        // Paging comes straight from the filter; the filter must be non-null.
        myPageParam.setPageSize(filterDTO.getSize());
        myPageParam.setPageNum(filterDTO.getPage());

        MyPageData<Task> tasks = gbpmTaskService.getTaskListByUserName(userId, null, null, null, myPageParam);
        // A null task page yields an empty page that still echoes the requested page and size.
        if(tasks == null){
            return new Page<>(filterDTO.getPage(), filterDTO.getSize());
        }

        // 2. 根据任务关联的业务id查询申请单信息
        IPage<ZyfxObjectApply> resultPage = new Page<>();
        // Total counts tasks, not kept apply items; items that are missing or have no order id are
        // dropped, so a page can hold fewer records than tasks.
        resultPage.setTotal(tasks.getTotalCount());
        resultPage.setCurrent(filterDTO.getPage());

        List<ZyfxObjectApply> list = new ArrayList<>();
        for(Task task : tasks.getDataList()){
            // Each task costs a historic instance lookup and an apply lookup, two queries per
            // task.
            HistoricProcessInstance hpi = gbpmProcessService.getHistoricProcessInstance(task.getProcessInstanceId());
            String businessKey = hpi.getBusinessKey();

            // The business key is the apply item id, as the batch startFlow sets it.
            ZyfxObjectApply apply = zyfxObjectApplyService.getById(businessKey);
            // Only apply items that belong to an order are returned.
            if (apply != null && apply.getOrderid() != null) {
                // 设置任务信息，供前端操作使用
                apply.setCurrentTaskId(task.getId());
                apply.setCurrentTaskName(task.getName());
                apply.setTaskCreateTime(task.getCreateTime());
                apply.setProcessInstanceId(task.getProcessInstanceId());
                // Each returned item carries the task id, name, creation time and instance id so
                // the caller can act on the task directly.
                apply.setFlowEnabled(true); // 标记为流程模式

                list.add(apply);
            }
        }

        resultPage.setRecords(list);
        // Size is the requested page size, so page values derived from size and total follow the
        // task count.
        resultPage.setSize(filterDTO.getSize());

        // Records stay in task order from the wrapper's page.
        return resultPage;
    }

    /**
     * 根据当前任务获取当前节点的执行人
     *
     * @param currentTask 当前任务
     * @return 当前节点执行人信息
     */
    public NextNodeAssignee getCurrentNodeAssignees(Task currentTask) {
        // Describes the task's own node, unlike getNextNodeAssignees, which describes the nodes
        // after it. A non-UserTask node or any failure, such as a missing definition, gives null.
        try {
            // 获取流程定义
            ProcessDefinition processDefinition = repositoryService
                    .createProcessDefinitionQuery()
                    .processDefinitionId(currentTask.getProcessDefinitionId())
                    .singleResult();

            // Only the first process in the model is searched, so the task's definition key must
            // belong to it.
            BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinition.getId());
            org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);

            // 获取当前节点
            FlowElement currentElement = process.getFlowElement(currentTask.getTaskDefinitionKey());
            // A null element, when the key is not in the first process, also fails this check and
            // returns null.
            if(!(currentElement instanceof UserTask)){
                return null;
            }
            // The variable name says next, but this is the current task's node.
            UserTask nextUserTask = (UserTask) currentElement;

            // 解析执行人信息
            NextNodeAssignee assignee = parseUserTaskAssignee(nextUserTask, currentTask.getProcessInstanceId());

            return assignee;

        } catch (Exception e) {
            log.error("获取下一节点执行人失败，流程实例ID: {}", currentTask.getProcessInstanceId(), e);
            return null;
        }
    }

    /**
     * 根据业务key获取下一节点执行人
     *
     * @param businessKey 业务key（如申请项ID）
     * @return 下一节点执行人列表
     */
    public List<NextNodeAssignee> getNextNodeAssigneesByBusinessKey(String businessKey) {
        // Errors are logged and the list collected so far is returned, so callers get an empty or
        // partial list, never an exception.
        List<NextNodeAssignee> result = new ArrayList<>();
        try {
            // 根据业务key查询当前活动任务
            List<Task> currentTasks = queryTaskListByBusinessKey(businessKey);
            // A blank key matches every active task in the engine, see queryTaskListByBusinessKey.
            if (currentTasks.isEmpty()) {
                log.warn("未找到活动任务，业务key: {}", businessKey);
                return result;
            }

            // Only the first active task is used, so parallel branches past the first are not
            // inspected.
            Task currentTask = currentTasks.get(0);
            result = getNextNodeAssignees(currentTask);

        } catch (Exception e) {
            log.error("获取下一节点执行人失败，业务key: {}", businessKey, e);
        }
        return result;
    }

    /**
     * 根据流程实例ID获取下一节点执行人
     *
     * @param processInstanceId 流程实例ID
     * @return 下一节点执行人列表
     */
    public List<NextNodeAssignee> getNextNodeAssignees(String processInstanceId) {
        // Same as the business-key variant but selects tasks by instance id; it is the lookup
        // startFlow uses right after starting.
        List<NextNodeAssignee> result = new ArrayList<>();
        try {
            // 查询当前活动任务
            List<Task> currentTasks = taskService.createTaskQuery()
                    .processInstanceId(processInstanceId)
                    .active()
                    .list();

            if (currentTasks.isEmpty()) {
                log.warn("未找到活动任务，流程实例ID: {}", processInstanceId);
                return result;
            }

            // Only the first active task is used when the instance has several.
            Task currentTask = currentTasks.get(0);
            result = getNextNodeAssignees(currentTask);

        } catch (Exception e) {
            log.error("获取下一节点执行人失败，流程实例ID: {}", processInstanceId, e);
        }
        return result;
    }

    /**
     * 根据当前任务获取下一节点的执行人
     *
     * @param currentTask 当前任务
     * @return 下一节点执行人列表
     */
    public List<NextNodeAssignee> getNextNodeAssignees(Task currentTask) {
        // Walks outward from the task's node and collects the UserTasks reached. Errors are logged
        // and whatever was added before the error is returned.
        List<NextNodeAssignee> result = new ArrayList<>();
        try {
            // 获取流程定义
            ProcessDefinition processDefinition = repositoryService
                    .createProcessDefinitionQuery()
                    .processDefinitionId(currentTask.getProcessDefinitionId())
                    .singleResult();

            BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinition.getId());
            org.flowable.bpmn.model.Process process = bpmnModel.getProcesses().get(0);

            // 获取当前节点
            FlowElement currentElement = process.getFlowElement(currentTask.getTaskDefinitionKey());

            // If the current node is not a UserTask, or is absent from the first process, the list
            // stays empty.
            if (currentElement instanceof UserTask) {
                UserTask currentUserTask = (UserTask) currentElement;

                // 查找所有直接连接的UserTask
                Set<String> visited = new HashSet<>();
                // The visited set is shared by the whole recursion so a loop in the graph cannot
                // recurse forever.
                findNextUserTasks(currentUserTask, currentTask.getProcessInstanceId(), result, visited);
            }

        } catch (Exception e) {
            log.error("获取下一节点执行人失败，流程实例ID: {}", currentTask.getProcessInstanceId(), e);
        }

        return result;
    }

    /**
     * 递归查找下一个UserTask节点
     */
    private void findNextUserTasks(FlowElement currentElement, String processInstanceId,
                                     List<NextNodeAssignee> result, Set<String> visited) {
        // 防止无限循环
        if (visited.contains(currentElement.getId())) {
            // A node already expanded is skipped. Target UserTasks are never marked visited, so
            // one reached by two paths appears twice; edges A→B and A→G→B give [B, B].
            return;
        }
        // Marked before its outgoing flows are followed, so a flow back to this node stops at
        // once.
        visited.add(currentElement.getId());

        // 如果是FlowNode（包括任务、网关等），继续查找后续节点
        if (currentElement instanceof FlowNode) {
            // Non-FlowNode elements have no outgoing flows and add nothing.
            FlowNode flowNode = (FlowNode) currentElement;

            // 遍历所有出口SequenceFlow
            for (SequenceFlow sequenceFlow : flowNode.getOutgoingFlows()) {
                // The target is the element linked by the flow's target reference.
                FlowElement targetElement = sequenceFlow.getTargetFlowElement();

                // The walk stops at each UserTask. Gateways and other flow nodes such as service
                // tasks are walked through recursively, so an exclusive gateway contributes the
                // UserTasks of all its branches. End events have no outgoing flows and add
                // nothing.
                if (targetElement instanceof UserTask) {
                    // 找到下一个UserTask，解析执行人
                    UserTask nextUserTask = (UserTask) targetElement;
                    // Each node found is resolved against the same instance's variables.
                    NextNodeAssignee assignee = parseUserTaskAssignee(nextUserTask, processInstanceId);
                    result.add(assignee);

                } else if (targetElement instanceof Gateway) {
                    // 如果是网关（包括排他网关、并行网关等），继续递归查找网关后的节点
                    findNextUserTasks(targetElement, processInstanceId, result, visited);

                } else if (targetElement instanceof FlowNode) {
                    // 其他FlowNode（如任务、子流程等），递归查找
                    findNextUserTasks(targetElement, processInstanceId, result, visited);
                }
            }
        }
    }

    /**
     * 解析UserTask的执行人信息
     */
    private NextNodeAssignee parseUserTaskAssignee(UserTask userTask, String processInstanceId) {
        // Assignee, candidate users and candidate groups are checked in that order and each found
        // kind overwrites assignmentType, so the last present wins. A task with assignee
        // "${nextAssignee}" and candidate group "r1" ends up CANDIDATE_GROUPS while assigneeUserId
        // stays filled.
        NextNodeAssignee assignee = new NextNodeAssignee();
        // The node id is the BPMN element id, the same value a task created from it reports as its
        // task definition key.
        assignee.setTaskDefinitionKey(userTask.getId());
        assignee.setTaskName(userTask.getName());

        // 1. 检查assignee（单个执行人）
        String assigneeExpression = userTask.getAssignee();
        // An empty assignee leaves assignmentType unset unless candidates follow.
        if (StringUtils.isNotEmpty(assigneeExpression)) {
            assignee.setAssignmentType("USER");
            assignee.setAssigneeExpression(assigneeExpression);

            // 解析表达式获取实际用户ID
            String userId = resolveExpression(assigneeExpression, processInstanceId);
            if (StringUtils.isNotEmpty(userId)) {
                assignee.setAssigneeUserId(userId);
                // The name comes from the user service, falling back to the id itself when the
                // lookup finds nothing or fails.
                assignee.setAssigneeUserName(getUserName(userId));
            }
        }

        // 2. 检查candidateUsers（候选用户列表）
        List<String> candidateUsers = userTask.getCandidateUsers();
        if (candidateUsers != null && !candidateUsers.isEmpty()) {
            assignee.setAssignmentType("CANDIDATE_USERS");
            // The raw expressions are kept as declared; the resolved ids are stored separately
            // below.
            assignee.setCandidateUsers(candidateUsers);

            // Unresolved entries are dropped, so ["${x}","u2"] with x unset gives ["u2"].
            List<String> userIds = new ArrayList<>();
            for (String userExpr : candidateUsers) {
                String userId = resolveExpression(userExpr, processInstanceId);
                if (StringUtils.isNotEmpty(userId)) {
                    userIds.add(userId);
                }
            }
            // This list can be shorter than candidateUsers when some expressions do not resolve.
            assignee.setCandidateUserIds(userIds);
        }

        // 3. 检查candidateGroups（候选组/角色列表）
        List<String> candidateGroups = userTask.getCandidateGroups();
        // Candidate groups overwrite any earlier assignmentType.
        if (candidateGroups != null && !candidateGroups.isEmpty()) {
            assignee.setAssignmentType("CANDIDATE_GROUPS");
            // The raw group expressions are kept as the id list.
            assignee.setCandidateGroupIds(candidateGroups);

            // 构建角色列表（包含角色ID和名称）
            List<RpcSysRole> roleList = new ArrayList<>();
            // 从UserTask中获取角色名称映射
            Map<String, String> roleIdNameMap = extractRoleNamesFromUserTask(userTask);

            // Each group expression is resolved like a user expression, and unresolved ones are
            // skipped.
            for (String groupExpr : candidateGroups) {
                // The resolved id, not the raw expression, is what the name map below is looked up
                // with.
                String groupId = resolveExpression(groupExpr, processInstanceId);
                if (StringUtils.isNotEmpty(groupId)) {
                    // A role object is built per resolved group so callers get an id and a name
                    // together.
                    RpcSysRole role = new RpcSysRole();
                    role.setId(groupId);

                    // 设置角色名称
                    String roleName = roleIdNameMap.get(groupId);
                    // With no mapped name the id doubles as the name, so every role in the list
                    // has a non-empty name.
                    if (StringUtils.isNotEmpty(roleName)) {
                        role.setName(roleName);
                    } else {
                        // 如果没有找到名称，使用ID作为名称
                        role.setName(groupId);
                    }

                    roleList.add(role);
                }
            }
            // Roles appear in candidate group order, minus the ones that did not resolve.
            assignee.setCandidateGroups(roleList);
        }

        return assignee;
    }

    /**
     * 从UserTask中提取角色名称映射
     * 支持从ExtensionElements和documentation中读取角色信息
     */
    private Map<String, String> extractRoleNamesFromUserTask(UserTask userTask) {
        // Reads id-to-name pairs from the task's extension elements or documentation. The
        // variableList source is tried first; only if it yields nothing are properties, roleInfo
        // and documentation all read and merged, a later source overwriting an earlier one on the
        // same id.
        Map<String, String> roleIdNameMap = new HashMap<>();

        // Any parsing error is logged and the pairs gathered so far are returned.
        try {
            // 1. 从variableList中解析角色信息（formVariable格式）
            Map<String, List<ExtensionElement>> extensionElements = userTask.getExtensionElements();
            // The extension map is keyed by element name, so only elements named variableList are
            // read here.
            if (extensionElements != null && extensionElements.containsKey("variableList")) {
                List<ExtensionElement> variableLists = extensionElements.get("variableList");

                // Several variableList elements are all scanned; the breaks below leave only the
                // inner loop.
                for (ExtensionElement variableList : variableLists) {
                    Map<String, List<ExtensionElement>> childElements = variableList.getChildElements();

                    // 查找 formVariable
                    if (childElements != null && childElements.containsKey("formVariable")) {
                        List<ExtensionElement> formVariables = childElements.get("formVariable");

                        for (ExtensionElement formVar : formVariables) {
                            // Attributes are read without a namespace, matching plain id and value
                            // attributes.
                            String id = formVar.getAttributeValue(null, "id");
                            String value = formVar.getAttributeValue(null, "value");

                            // 解析角色信息：id="groups", value="角色1,角色2,角色3"
                            if ("groups".equals(id) && StringUtils.isNotEmpty(value)) {
                                List<String> candidateGroups = userTask.getCandidateGroups();
                                // A split on commas; the count must equal the number of candidate
                                // groups or no pair is taken from this element.
                                String[] roleNames = value.split(",");

                                // 按顺序匹配角色ID和名称
                                if (candidateGroups != null && candidateGroups.size() == roleNames.length) {
                                    for (int i = 0; i < candidateGroups.size(); i++) {
                                        String roleId = candidateGroups.get(i).trim();
                                        String roleName = roleNames[i].trim();
                                        roleIdNameMap.put(roleId, roleName);
                                    }
                                    // After a matching groups entry, the remaining formVariables
                                    // of this element are skipped.
                                    log.debug("从 variableList 中提取到 {} 个角色映射", roleIdNameMap.size());
                                    break;
                                } else {
                                    // On a count mismatch nothing from this element is mapped and
                                    // the rest of its formVariables are skipped.
                                    log.warn("角色ID数量({})与角色名称数量({})不匹配，UserTask: {}",
                                            candidateGroups != null ? candidateGroups.size() : 0,
                                            roleNames.length,
                                            userTask.getId());
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // 如果从 variableList 中没有获取到，尝试其他方式
            if (roleIdNameMap.isEmpty()) {
                // 2. 从custom extension中读取角色信息
                if (extensionElements != null && extensionElements.containsKey("properties")) {
                    // Each properties element holds property children with name and value
                    // attributes.
                    List<ExtensionElement> properties = extensionElements.get("properties");
                    for (ExtensionElement property : properties) {
                        // Children are looked up by the element name "property".
                        List<ExtensionElement> propertyElements = property.getChildElements().get("property");
                        if (propertyElements != null) {
                            for (ExtensionElement prop : propertyElements) {
                                String name = prop.getAttributeValue(null, "name");
                                String value = prop.getAttributeValue(null, "value");
                                // 格式: roleId_name -> roleName
                                if (name != null && name.endsWith("_name") && value != null) {
                                    // Strips the five-character "_name" suffix, so "r1_name" with
                                    // value "审批人" maps r1→审批人.
                                    String roleId = name.substring(0, name.length() - 5);
                                    roleIdNameMap.put(roleId, value);
                                }
                            }
                        }
                    }
                }

                // 或者从节点属性中直接读取（格式: roleInfo并列节点）
                if (extensionElements != null && extensionElements.containsKey("roleInfo")) {
                    // roleInfo elements carry id and name attributes directly.
                    List<ExtensionElement> roleInfos = extensionElements.get("roleInfo");
                    for (ExtensionElement roleInfo : roleInfos) {
                        String roleId = roleInfo.getAttributeValue(null, "id");
                        String roleName = roleInfo.getAttributeValue(null, "name");
                        // Entries missing either attribute are skipped.
                        if (roleId != null && roleName != null) {
                            roleIdNameMap.put(roleId, roleName);
                        }
                    }
                }

                // 3. 从UserTask的documentation属性中解析
                if (userTask.getDocumentation() != null && !userTask.getDocumentation().isEmpty()) {
                    // Documentation is the last source; an empty string is skipped.
                    String documentation = userTask.getDocumentation();
                    // 格式: "ROLE_MAPPING: roleId1=roleName1,roleId2=roleName2"
                    if (documentation.contains("ROLE_MAPPING:")) {
                        // Skips the 13 characters of "ROLE_MAPPING:" after its first occurrence
                        // and trims the rest, so "ROLE_MAPPING: r1=A,r2=B" gives "r1=A,r2=B".
                        String mappingStr = documentation.substring(documentation.indexOf("ROLE_MAPPING:") + 13).trim();
                        // Pairs are comma-separated.
                        String[] mappings = mappingStr.split(",");
                        for (String mapping : mappings) {
                            String[] parts = mapping.split("=");
                            // Entries without exactly one '=', such as "r3" or "a=b=c", are
                            // skipped.
                            if (parts.length == 2) {
                                roleIdNameMap.put(parts[0].trim(), parts[1].trim());
                            }
                        }
                    }
                }
            }

            // Logs the final map, which may be empty.
            log.debug("从 UserTask [{}] 中提取到角色名称映射: {}", userTask.getId(), roleIdNameMap);

        } catch (Exception e) {
            log.error("从 UserTask 提取角色名称失败，任务ID: {}", userTask.getId(), e);
        }

        return roleIdNameMap;
    }

    /**
     * 根据角色获取用户列表
     * @param roleId 角色ID
     * @return 用户ID列表
     */
    private List<String> getUsersByRole(String roleId) {
        // Returns the ids of the role's users; any failure, including a null list reaching
        // stream(), logs and returns an empty list.
        try {
            List<RpcSysUser> users = roleClient.queryRoleUsers(roleId);
            return users.stream()
                    .map(RpcSysUser::getId)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.error("查询角色用户失败，角色ID: {}", roleId, e);
            return new ArrayList<>();
        }
    }

    /**
     * 获取用户名称
     * @param userId 用户ID
     * @return 用户名称
     */
    private String getUserName(String userId) {
        // Always returns a non-null-safe fallback of the id itself when the user is not found or
        // the call fails, so callers can display something.
        try {
            RpcSysUser user = userClient.getUserInfo(userId);
            // The display name is read from getAname.
            return user != null ? user.getAname() : userId;
        } catch (Exception e) {
            log.error("获取用户名称失败，用户ID: {}", userId, e);
            return userId;
        }
    }

    /**
     * 解析表达式（支持${variable}格式）
     */
    private String resolveExpression(String expression, String processInstanceId) {
        // Null or empty expressions resolve to null, so callers skip them.
        if (StringUtils.isEmpty(expression)) {
            return null;
        }

        // 如果是表达式格式 ${variableName}
        if (expression.startsWith("${") && expression.endsWith("}")) {
            // Strips "${" and "}" from an expression that is wholly one placeholder, so
            // "${nextAssignee}" reads variable nextAssignee.
            String variableName = expression.substring(2, expression.length() - 1);

            // 从流程变量中获取值
            Object value = null;
            // History is consulted only when the runtime call throws, as it does once the instance
            // no longer runs; a running instance without the variable returns null and no fallback
            // happens.
            try {
                // 尝试从运行时变量获取
                value = runtimeService.getVariable(processInstanceId, variableName);
            } catch (Exception e) {
                // 如果运行时变量不存在，尝试从历史变量获取
                try {
                    // History lookup for ended instances; more than one match throws and is
                    // absorbed by the inner catch.
                    value = historyService.createHistoricVariableInstanceQuery()
                            .processInstanceId(processInstanceId)
                            .variableName(variableName)
                            .singleResult();
                    // The same variable first holds the historic record and is then replaced by
                    // its value.
                    if (value != null) {
                        value = ((HistoricVariableInstance) value).getValue();
                    }
                } catch (Exception ex) {
                    // Failures here are only logged at debug level and the result stays null.
                    log.debug("无法获取流程变量 - processInstanceId: {}, variableName: {}",
                            processInstanceId, variableName);
                }
            }

            // Non-string values are converted with toString, so a Long 42 becomes "42".
            return value != null ? value.toString() : null;
        }

        // 直接返回表达式（可能就是用户ID或角色ID）
        return expression;
    }

    /**
     * 根据流程类型获取流程ID
     */
    private String getFlowIdByType(FlowType flowType) {
        // The switch covers all three constants; a null flowType throws NullPointerException from
        // the switch itself.
        switch (flowType) {
            case SERVICE:
                return serviceFlowId;
            case DATA:
                return dataFlowId;
            case TOOL:
                return toolFlowId;
            default:
                return null;
        }
    }

    /**
     * 将 grouptype 转换为 FlowType
     * grouptype: 1-数据, 2-服务, 3-工具
     *
     * @param grouptype 分组类型
     * @return 流程类型
     * @throws IllegalArgumentException 当 grouptype 不在支持范围内时抛出
     */
    public FlowType convertGrouptypeToFlowType(Short grouptype) {
        // Null is rejected with IllegalArgumentException before the switch, which would otherwise
        // fail on unboxing.
        if (grouptype == null) {
            throw new IllegalArgumentException("grouptype 不能为空");
        }

        // The mapping order differs from the enum order: 1 is DATA, 2 is SERVICE and 3 is TOOL.
        switch (grouptype) {
            case 1: // 数据
                return FlowType.DATA;
            case 2: // 服务
                return FlowType.SERVICE;
            case 3: // 工具
                return FlowType.TOOL;
            default:
                throw new IllegalArgumentException("不支持的 grouptype: " + grouptype);
        }
    }

    /**
     * 检查流程是否完成，修改申请项状态，并执行流程完成后的业务处理
     * 根据业务Key（businessKey）检查流程完成状态，更新关联的申请项状态
     * 如果流程已完成，自动执行ProxyObjectLimit还原和其他业务操作
     *
     * @param businessKey 业务Key（关联的业务对象ID，如申请项ID）
     * @return 流程是否已完成
     */
    public boolean checkAndHandleProcessComplete(String businessKey) {
        // Returns true only for an ended instance, and then runs the completion callback on every
        // such call. Any exception gives false.
        try {
            // 1. 根据businessKey查询当前活动任务
            List<Task> activeTasks = queryTaskListByBusinessKey(businessKey);

            // 2. 如果还有活动任务，说明流程未完成
            if (!activeTasks.isEmpty()) {
                // Any active task means the process is still running, so history is not read.
                log.debug("流程进行中 - 业务Key: {}, 当前任务数: {}", businessKey, activeTasks.size());
                return false;
            }

            // 3. 查询历史流程实例，确认流程是否真的完成
            HistoricProcessInstance historicProcess = historyService
                    .createHistoricProcessInstanceQuery()
                    .processInstanceBusinessKey(businessKey)
                    .singleResult();

            // No instance with this key, or a key that matched none; more than one match throws
            // and ends in the catch below.
            if (historicProcess == null) {
                log.warn("未找到流程实例 - 业务Key: {}", businessKey);
                return false;
            }

            // 4. 如果流程结束时间不为空，说明流程已完成
            if (historicProcess.getEndTime() == null) {
                // No active task but no end time either, for example while the instance waits in a
                // non-task node.
                log.debug("流程未结束 - 业务Key: {}", businessKey);
                return false;
            }

            // Reached only when the instance has an end time.
            log.info("流程已完成 - 业务Key: {}, 流程实例ID: {}, 结束时间: {}",
                    businessKey, historicProcess.getId(), historicProcess.getEndTime());

            // 5. 流程完成后的回调处理
            handleProcessCompleteCallback(businessKey, historicProcess);

            // True means the instance ended, not that it was approved; a skipped or failed
            // callback still returns true, since the callback handles its own errors.
            return true;

        } catch (Exception e) {
            log.error("检查流程完成状态失败 - 业务Key: {}", businessKey, e);
            return false;
        }
    }

    /**
     * 流程完成后的回调处理
     * 1. 还原ProxyObjectLimit参数
     * 2. 更新申请项状态为已通过（checkstatus=2）
     * 3. 执行其他业务后处理（可扩展）
     *
     * @param businessKey 业务Key（申请项ID）
     * @param historicProcess 历史流程实例
     */
    private void handleProcessCompleteCallback(String businessKey, HistoricProcessInstance historicProcess) {
        // Marks the apply item passed only when the instance was neither deleted nor ended with
        // approved=false. All failures are logged and swallowed.
        try {
            // 流程被终止或最后一次审批为拒绝时，不按审核通过处理
            HistoricVariableInstance approvedVar = historyService.createHistoricVariableInstanceQuery()
                    .processInstanceId(historicProcess.getId())
                    .variableName("approved")
                    .singleResult();
            // A delete reason means the instance was stopped or deleted; approved=false means the
            // last stored approval was a refusal, as completeTask writes it. A missing approved
            // variable counts as approval.
            if (historicProcess.getDeleteReason() != null
                    || (approvedVar != null && Boolean.FALSE.equals(approvedVar.getValue()))) {
                // Returns without touching the apply item.
                log.info("流程未审核通过，不执行通过处理 - 业务Key: {}, 流程实例ID: {}",
                        businessKey, historicProcess.getId());
                return;
            }

            // 1. 先从流程变量中还原 ProxyObjectLimit
            ProxyObjectLimit proxyObjectLimit = restoreProxyObjectLimit(historicProcess.getId());

            // 2. 更新申请项状态
            ZyfxObjectApply apply = applyService.getById(businessKey);
            // If the apply item no longer exists nothing is updated and no error is raised.
            if(apply!=null){
                // The status is set in memory and then persisted by updateById.
                apply.setCheckstatus(EnumCheckStatus.Pass.value);
                applyService.updateById(apply);

                // The log line only says whether a limit was restored.
                log.info("申请审核通过（回调） - 申请ID: {}, 申请名称: {}, ProxyObjectLimit: {}",
                        apply.getId(), apply.getObjectname(), proxyObjectLimit != null ? "已还原" : "未设置");

                // 3. 执行流程完成后的其他业务处理
                executePostApprovalBusiness(apply, historicProcess, proxyObjectLimit);
            }

        } catch (Exception e) {
            // Errors are swallowed, so checkAndHandleProcessComplete still returns true.
            log.error("流程完成回调处理失败 - 业务Key: {}", businessKey, e);
        }
    }

    /**
     * 从流程变量中还原 ProxyObjectLimit 对象
     * @param processInstanceId 流程实例ID
     * @return ProxyObjectLimit 对象，如果无法还原则返回null
     */
    private ProxyObjectLimit restoreProxyObjectLimit(String processInstanceId) {
        // Rebuilds a limit from the instance's variables, first from a whole-object map and
        // otherwise from separate fields. Any failure gives null.
        try {
            // 1. 获取流程变量（先尝试从运行时变量获取，如果不存在则从历史变量获取）
            Map<String, Object> variables = new HashMap<>();
            // Starts empty so the history fallback has a map to fill.
            try {
                // Flowable throws once the execution is gone, which sends ended instances to the
                // history branch.
                variables = runtimeService.getVariables(processInstanceId);
            } catch (Exception e) {
                // 运行时变量不存在，从历史变量获取
                List<HistoricVariableInstance> historicVariables = historyService
                        .createHistoricVariableInstanceQuery()
                        .processInstanceId(processInstanceId)
                        .list();

                // Later entries with the same name overwrite earlier ones in the map.
                for (HistoricVariableInstance var : historicVariables) {
                    variables.put(var.getVariableName(), var.getValue());
                }
                log.debug("从历史变量中获取到 {} 个变量 - 流程实例ID: {}", variables.size(), processInstanceId);
            }

            // 2. 方式一：直接从完整对象获取（如果发起流程时传入了完整的 ProxyObjectLimit 对象）
            Object proxyLimitObj = variables.get("proxyObjectLimit");
            // The stored value must be a Map; any other type skips this path and falls through to
            // the separate fields.
            if (proxyLimitObj != null && proxyLimitObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> proxyLimitMap = (Map<String, Object>) proxyLimitObj;
                // Conversion from the map is delegated to ObjectUtils.mapToObject.
                return ObjectUtils.mapToObject(proxyLimitMap, ProxyObjectLimit.class);
            }

            // 3. 方式二：从单独的字段变量重组 ProxyObjectLimit
            String ipScope = (String) variables.get("ipScope");
            // expiretime is read as an Object and cast to Date only when non-null.
            Object expiretimeObj = variables.get("expiretime");
            // These casts assume String values; any other type throws ClassCastException and the
            // method returns null.
            String frequency = (String) variables.get("frequency");
            String extension = (String) variables.get("extension");
            String xzqlimit = (String) variables.get("xzqlimit");

            // 如果有任何一个字段存在，则重组 ProxyObjectLimit
            if (ipScope != null || expiretimeObj != null || frequency != null ||
                    extension != null || xzqlimit != null) {

                // Built when at least one field is present; absent fields stay null.
                ProxyObjectLimit limit = ProxyObjectLimit.builder()
                        .ipScope(ipScope)
                        .expiretime(expiretimeObj != null ? (Date) expiretimeObj : null)
                        .frequency(frequency)
                        .extension(extension)
                        .xzqlimit(xzqlimit)
                        .build();

                log.info("从流程变量还原 ProxyObjectLimit - 流程实例ID: {}", processInstanceId);
                return limit;
            }

            // No whole-object map and none of the five fields means no limit.
            log.debug("流程变量中未找到 ProxyObjectLimit 相关数据 - 流程实例ID: {}", processInstanceId);
            return null;

        } catch (Exception e) {
            // Any error, including a failed cast, is logged and yields null rather than
            // interrupting the callback.
            log.error("还原 ProxyObjectLimit 失败 - 流程实例ID: {}", processInstanceId, e);
            return null;
        }
    }

    /**
     * 执行流程完成后的业务后处理
     * 可根据实际业务需求进行扩展
     *
     * @param apply 申请项
     * @param historicProcess 历史流程实例
     * @param proxyObjectLimit 还原的代理对象限制参数（可能为null）
     */
    protected void executePostApprovalBusiness(ZyfxObjectApply apply, HistoricProcessInstance historicProcess,
                                             ProxyObjectLimit proxyObjectLimit) {
        // Runs after the apply item is marked passed; here it only logs. It is protected, so a
        // subclass can override it.
        log.info("执行审核通过后的业务处理 - 申请ID: {}, 流程实例ID: {}, ProxyObjectLimit: {}",
                apply.getId(), historicProcess.getId(),
                proxyObjectLimit != null ? "已配置" : "未配置");
    }

    /**
     * 检查是否启用审批流程
     */
    public boolean isFlowEnabled() {
        // Treats a null switch value as off.
        return flowEnabled != null && flowEnabled;
    }

    /**
     * 获取服务审批流程ID
     */
    public String getServiceFlowId() {
        // Raw configured value, possibly empty.
        return serviceFlowId;
    }

    /**
     * 获取数据审批流程ID
     */
    public String getDataFlowId() {
        return dataFlowId;
    }

    /**
     * 获取工具审批流程ID
     */
    public String getToolFlowId() {
        return toolFlowId;
    }

    /**
     * 下一节点执行人信息
     */
    public static class NextNodeAssignee {
        /**
         * 节点ID
         */
        private String taskDefinitionKey;

        /**
         * 节点名称
         */
        private String taskName;

        /**
         * 分配类型：USER(用户)、CANDIDATE_USERS(候选用户)、CANDIDATE_GROUPS(候选组)
         */
        private String assignmentType;

        /**
         * 执行人表达式（如：${nextAssignee}）
         */
        private String assigneeExpression;

        /**
         * 执行人用户ID（已解析的具体用户ID）
         */
        private String assigneeUserId;

        /**
         * 执行人用户名
         */
        private String assigneeUserName;

        /**
         * 候选用户列表（表达式）
         */
        private List<String> candidateUsers;

        /**
         * 候选用户ID列表（已解析的具体用户ID）
         */
        private List<String> candidateUserIds;

        /**
         * 候选组/角色列表（包含角色ID和角色名称）
         */
        private List<RpcSysRole> candidateGroups;

        /**
         * 候选组/角色ID列表（仅ID）
         */
        private List<String> candidateGroupIds;

        /**
         * Plain setters; parseUserTaskAssignee fills the fields.
         */
        public void setTaskDefinitionKey(String taskDefinitionKey) {
            this.taskDefinitionKey = taskDefinitionKey;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public void setAssignmentType(String assignmentType) {
            this.assignmentType = assignmentType;
        }

        public void setAssigneeExpression(String assigneeExpression) {
            this.assigneeExpression = assigneeExpression;
        }

        public void setAssigneeUserId(String assigneeUserId) {
            this.assigneeUserId = assigneeUserId;
        }

        public void setAssigneeUserName(String assigneeUserName) {
            this.assigneeUserName = assigneeUserName;
        }

        public void setCandidateUsers(List<String> candidateUsers) {
            this.candidateUsers = candidateUsers;
        }

        public void setCandidateUserIds(List<String> candidateUserIds) {
            this.candidateUserIds = candidateUserIds;
        }

        public void setCandidateGroups(List<RpcSysRole> candidateGroups) {
            this.candidateGroups = candidateGroups;
        }

        public void setCandidateGroupIds(List<String> candidateGroupIds) {
            this.candidateGroupIds = candidateGroupIds;
        }

        public String getTaskDefinitionKey() {
            return taskDefinitionKey;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getAssignmentType() {
            return assignmentType;
        }

        public String getAssigneeExpression() {
            return assigneeExpression;
        }

        public String getAssigneeUserId() {
            return assigneeUserId;
        }

        public String getAssigneeUserName() {
            return assigneeUserName;
        }

        public List<String> getCandidateUsers() {
            return candidateUsers;
        }

        public List<String> getCandidateUserIds() {
            return candidateUserIds;
        }

        public List<RpcSysRole> getCandidateGroups() {
            return candidateGroups;
        }

        public List<String> getCandidateGroupIds() {
            return candidateGroupIds;
        }

        /**
         * Compares all ten fields with null-safe equality, and calls canEqual so a subclass can
         * refuse equality with this type.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof NextNodeAssignee)) return false;
            final NextNodeAssignee other = (NextNodeAssignee) o;
            // The check runs in reverse so both sides must accept each other.
            if (!other.canEqual((Object) this)) return false;
            final Object this$taskDefinitionKey = this.getTaskDefinitionKey();
            final Object other$taskDefinitionKey = other.getTaskDefinitionKey();
            if (this$taskDefinitionKey == null ? other$taskDefinitionKey != null : !this$taskDefinitionKey.equals(other$taskDefinitionKey))
                return false;
            final Object this$taskName = this.getTaskName();
            final Object other$taskName = other.getTaskName();
            if (this$taskName == null ? other$taskName != null : !this$taskName.equals(other$taskName))
                return false;
            final Object this$assignmentType = this.getAssignmentType();
            final Object other$assignmentType = other.getAssignmentType();
            if (this$assignmentType == null ? other$assignmentType != null : !this$assignmentType.equals(other$assignmentType))
                return false;
            final Object this$assigneeExpression = this.getAssigneeExpression();
            final Object other$assigneeExpression = other.getAssigneeExpression();
            if (this$assigneeExpression == null ? other$assigneeExpression != null : !this$assigneeExpression.equals(other$assigneeExpression))
                return false;
            final Object this$assigneeUserId = this.getAssigneeUserId();
            final Object other$assigneeUserId = other.getAssigneeUserId();
            if (this$assigneeUserId == null ? other$assigneeUserId != null : !this$assigneeUserId.equals(other$assigneeUserId))
                return false;
            final Object this$assigneeUserName = this.getAssigneeUserName();
            final Object other$assigneeUserName = other.getAssigneeUserName();
            if (this$assigneeUserName == null ? other$assigneeUserName != null : !this$assigneeUserName.equals(other$assigneeUserName))
                return false;
            final Object this$candidateUsers = this.getCandidateUsers();
            final Object other$candidateUsers = other.getCandidateUsers();
            if (this$candidateUsers == null ? other$candidateUsers != null : !this$candidateUsers.equals(other$candidateUsers))
                return false;
            final Object this$candidateUserIds = this.getCandidateUserIds();
            final Object other$candidateUserIds = other.getCandidateUserIds();
            if (this$candidateUserIds == null ? other$candidateUserIds != null : !this$candidateUserIds.equals(other$candidateUserIds))
                return false;
            final Object this$candidateGroups = this.getCandidateGroups();
            final Object other$candidateGroups = other.getCandidateGroups();
            if (this$candidateGroups == null ? other$candidateGroups != null : !this$candidateGroups.equals(other$candidateGroups))
                return false;
            final Object this$candidateGroupIds = this.getCandidateGroupIds();
            final Object other$candidateGroupIds = other.getCandidateGroupIds();
            if (this$candidateGroupIds == null ? other$candidateGroupIds != null : !this$candidateGroupIds.equals(other$candidateGroupIds))
                return false;
            return true;
        }

        /**
         * A subclass overriding equals can narrow this check to keep equality symmetric.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof NextNodeAssignee;
        }

        /**
         * Combines all ten fields with multiplier 59, a null field adding 43; starting from 1, a
         * null first field gives 1*59+43 = 102.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $taskDefinitionKey = this.getTaskDefinitionKey();
            result = result * PRIME + ($taskDefinitionKey == null ? 43 : $taskDefinitionKey.hashCode());
            final Object $taskName = this.getTaskName();
            result = result * PRIME + ($taskName == null ? 43 : $taskName.hashCode());
            final Object $assignmentType = this.getAssignmentType();
            result = result * PRIME + ($assignmentType == null ? 43 : $assignmentType.hashCode());
            final Object $assigneeExpression = this.getAssigneeExpression();
            result = result * PRIME + ($assigneeExpression == null ? 43 : $assigneeExpression.hashCode());
            final Object $assigneeUserId = this.getAssigneeUserId();
            result = result * PRIME + ($assigneeUserId == null ? 43 : $assigneeUserId.hashCode());
            final Object $assigneeUserName = this.getAssigneeUserName();
            result = result * PRIME + ($assigneeUserName == null ? 43 : $assigneeUserName.hashCode());
            final Object $candidateUsers = this.getCandidateUsers();
            result = result * PRIME + ($candidateUsers == null ? 43 : $candidateUsers.hashCode());
            final Object $candidateUserIds = this.getCandidateUserIds();
            result = result * PRIME + ($candidateUserIds == null ? 43 : $candidateUserIds.hashCode());
            final Object $candidateGroups = this.getCandidateGroups();
            result = result * PRIME + ($candidateGroups == null ? 43 : $candidateGroups.hashCode());
            final Object $candidateGroupIds = this.getCandidateGroupIds();
            result = result * PRIME + ($candidateGroupIds == null ? 43 : $candidateGroupIds.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Lists every field, including the candidate lists, for logging.
            return "ShareFlowService.NextNodeAssignee(taskDefinitionKey=" + this.getTaskDefinitionKey() + ", taskName=" + this.getTaskName() + ", assignmentType=" + this.getAssignmentType() + ", assigneeExpression=" + this.getAssigneeExpression() + ", assigneeUserId=" + this.getAssigneeUserId() + ", assigneeUserName=" + this.getAssigneeUserName() + ", candidateUsers=" + this.getCandidateUsers() + ", candidateUserIds=" + this.getCandidateUserIds() + ", candidateGroups=" + this.getCandidateGroups() + ", candidateGroupIds=" + this.getCandidateGroupIds() + ")";
        }
    }
}
