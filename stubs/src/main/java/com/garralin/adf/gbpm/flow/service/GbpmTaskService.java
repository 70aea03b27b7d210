// Stand-in for the maker's gbpm task service: to-do lists, completion with comments, back/jump,
// revoke and transfer, all on Flowable's task and runtime services.
package com.garralin.adf.gbpm.flow.service;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.adf.gbpm.flow.utils.CallResult;
import com.garralin.adf.gbpm.flow.utils.MyPageData;
import com.garralin.adf.gbpm.flow.utils.MyPageParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GbpmTaskService {

    /** 任务局部变量：处理人姓名（审批记录里显示） */
    static final String ASSIGNEE_NAME = "assigneeName";

    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;

    public Task getRuntimeTask(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return null;
        }
        return taskService.createTaskQuery().taskId(taskId).singleResult();
    }

    /** 有 taskId 时取该任务，否则取流程实例当前第一个活动任务 */
    public Task getProcessInstanceActiveTask(String processInstanceId, String taskId) {
        TaskQuery query = taskService.createTaskQuery().active();
        if (processInstanceId != null && !processInstanceId.isEmpty()) {
            query.processInstanceId(processInstanceId);
        }
        if (taskId != null && !taskId.isEmpty()) {
            query.taskId(taskId);
        } else if (processInstanceId == null || processInstanceId.isEmpty()) {
            return null;
        }
        return query.orderByTaskCreateTime().asc().listPage(0, 1).stream().findFirst().orElse(null);
    }

    /** 领取任务；userId 为空时保持原处理人 */
    public CallResult claimTask(Task task, String userId) {
        if (task == null) {
            return CallResult.error("任务不存在");
        }
        if (userId != null && !userId.isEmpty()) {
            taskService.setAssignee(task.getId(), userId);
        }
        return CallResult.ok();
    }

    /** 待办：指派给用户或用户为候选人的活动任务，按创建时间倒序分页；其余三个条件为流程名称、业务键、任务名称 */
    public MyPageData<Task> getTaskListByUserName(String userId, String processName, String businessKey, String taskName,
                                                  MyPageParam pageParam) {
        TaskQuery query = taskService.createTaskQuery().taskCandidateOrAssigned(userId).active();
        if (processName != null) {
            query.processDefinitionNameLike("%" + processName + "%");
        }
        if (businessKey != null) {
            query.processInstanceBusinessKey(businessKey);
        }
        if (taskName != null) {
            query.taskNameLike("%" + taskName + "%");
        }
        int size = pageParam.getPageSize() == null ? 10 : pageParam.getPageSize();
        int num = pageParam.getPageNum() == null || pageParam.getPageNum() < 1 ? 1 : pageParam.getPageNum();
        long total = query.count();
        List<Task> list = query.orderByTaskCreateTime().desc().listPage((num - 1) * size, size);
        return new MyPageData<>(total, list);
    }

    /** 完成任务：记审批意见（类型 agree/refuse），变量里带 approvalType 与下一节点处理人 */
    public void completeProcessActiveTask(Task task, String comment, String userId, String userName, String userRegion,
                                          String approvalType, JSONObject variables, String nextAssignees) {
        if (task == null) {
            throw new IllegalArgumentException("任务不存在");
        }
        if (task.getAssignee() == null && userId != null) {
            taskService.setAssignee(task.getId(), userId);
        }
        addComment(task, userId, userName, approvalType, comment);
        Map<String, Object> vars = variables == null ? new HashMap<>() : new HashMap<>(variables);
        vars.put("approvalType", approvalType);
        if (nextAssignees != null && !nextAssignees.isEmpty()) {
            vars.put("nextAssignees", nextAssignees);
        }
        Authentication.setAuthenticatedUserId(userId);
        try {
            taskService.complete(task.getId(), vars);
        } finally {
            Authentication.setAuthenticatedUserId(null);
        }
    }

    public void completeProcessActiveTask(String processInstanceId, String taskId, String comment, String userId,
                                          String userName, String userRegion, String approvalType, JSONObject variables,
                                          String nextAssignees) {
        completeProcessActiveTask(getProcessInstanceActiveTask(processInstanceId, taskId), comment, userId, userName,
                userRegion, approvalType, variables, nextAssignees);
    }

    /** 退回到目标节点（可指定目标处理人） */
    public CallResult backTaskToTarget(Task task, String userId, String userName, String userRegion, String reason,
                                       String targetKey, String targetUser, Map<String, Object> variables) {
        return move(task, userId, userName, "back", reason, targetKey, targetUser, variables);
    }

    /** 自由跳转到目标节点 */
    public CallResult freeJump(Task task, String userId, String userName, String userRegion, String reason,
                               String targetKey, String targetUser, Map<String, Object> variables) {
        return move(task, userId, userName, "jump", reason, targetKey, targetUser, variables);
    }

    private CallResult move(Task task, String userId, String userName, String type, String reason, String targetKey,
                            String targetUser, Map<String, Object> variables) {
        if (targetKey == null || targetKey.isEmpty()) {
            return CallResult.error("目标节点为空");
        }
        try {
            addComment(task, userId, userName, type, reason);
            if (variables != null) {
                runtimeService.setVariables(task.getProcessInstanceId(), variables);
            }
            runtimeService.createChangeActivityStateBuilder().processInstanceId(task.getProcessInstanceId())
                    .moveActivityIdTo(task.getTaskDefinitionKey(), targetKey).changeState();
            if (targetUser != null && !targetUser.isEmpty()) {
                taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(targetKey)
                        .list().forEach(t -> taskService.setAssignee(t.getId(), targetUser));
            }
            return CallResult.ok();
        } catch (RuntimeException e) {
            return CallResult.error(e.getMessage());
        }
    }

    /** 撤回本人已完成的任务：把流程当前的活动任务移回该任务节点 */
    public CallResult revokeSelfTask(String taskId, String reason, boolean force) {
        HistoricTaskInstance hti = getTaskDetail(taskId);
        if (hti == null) {
            return CallResult.error("任务不存在: " + taskId);
        }
        if (hti.getEndTime() == null) {
            return CallResult.error("任务尚未完成，无需撤回");
        }
        List<Task> actives = taskService.createTaskQuery().processInstanceId(hti.getProcessInstanceId()).active().list();
        if (actives.isEmpty()) {
            return CallResult.error("流程已结束，无法撤回");
        }
        if (!force && actives.stream().anyMatch(t -> taskService.getTaskComments(t.getId()).size() > 0)) {
            return CallResult.error("后续任务已处理，无法撤回");
        }
        List<String> from = actives.stream().map(Task::getTaskDefinitionKey).distinct().collect(Collectors.toList());
        addComment(actives.get(0), hti.getAssignee(), null, "revoke", reason);
        runtimeService.createChangeActivityStateBuilder().processInstanceId(hti.getProcessInstanceId())
                .moveActivityIdsToSingleActivityId(from, hti.getTaskDefinitionKey()).changeState();
        taskService.createTaskQuery().processInstanceId(hti.getProcessInstanceId())
                .taskDefinitionKey(hti.getTaskDefinitionKey()).list()
                .forEach(t -> taskService.setAssignee(t.getId(), hti.getAssignee()));
        return CallResult.ok();
    }

    public HistoricTaskInstance getTaskDetail(String taskId) {
        return historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
    }

    /** 转办 */
    public void transferTask(Task task, String userId, String userName, String userRegion, String delegateUser,
                             String delegateUserName, String delegateUserRegion) {
        addComment(task, userId, userName, "transfer", "转办给 " + (delegateUserName == null ? delegateUser : delegateUserName));
        taskService.setAssignee(task.getId(), delegateUser);
    }

    void addComment(Task task, String userId, String userName, String type, String message) {
        Authentication.setAuthenticatedUserId(userId);
        try {
            taskService.addComment(task.getId(), task.getProcessInstanceId(), type == null ? "comment" : type,
                    message == null ? "" : message);
        } finally {
            Authentication.setAuthenticatedUserId(null);
        }
        if (userName != null) {
            taskService.setVariableLocal(task.getId(), ASSIGNEE_NAME, userName);
        }
    }
}
