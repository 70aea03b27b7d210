// Stand-in for the maker's gbpm process service: starts, stops and reads process instances on Flowable.
package com.garralin.adf.gbpm.flow.service;

import com.garralin.adf.gbpm.flow.entity.GbpmTbActivites;
import com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment;
import com.garralin.adf.gbpm.flow.utils.CallResult;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.runtime.ProcessInstanceBuilder;
import org.flowable.engine.task.Comment;
import org.flowable.task.api.Task;
import org.flowable.variable.api.history.HistoricVariableInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class GbpmProcessService implements IGbpmTbTaskCommentService {

    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private TaskService taskService;
    @Autowired
    @Lazy
    private GbpmTaskService gbpmTaskService;

    public ProcessInstance startByFlowId(String flowId, String title, String businessKey, String userId,
                                         Map<String, Object> variables) {
        return start(runtimeService.createProcessInstanceBuilder().processDefinitionKey(flowId), title, businessKey,
                userId, variables);
    }

    public ProcessInstance startByProcDefId(String title, String procDefId, String businessKey, String userId,
                                            Map<String, Object> variables) {
        return start(runtimeService.createProcessInstanceBuilder().processDefinitionId(procDefId), title, businessKey,
                userId, variables);
    }

    /** 启动并由发起人完成第一个任务 */
    public ProcessInstance startAndTakeFirst(String title, String procDefId, String businessKey, String userId,
                                             Map<String, Object> variables) {
        ProcessInstance pi = startByProcDefId(title, procDefId, businessKey, userId, variables);
        Task first = taskService.createTaskQuery().processInstanceId(pi.getId()).active().orderByTaskCreateTime().asc()
                .listPage(0, 1).stream().findFirst().orElse(null);
        if (first != null) {
            gbpmTaskService.completeProcessActiveTask(first, "提交", userId, null, null, "agree", null, null);
        }
        return pi;
    }

    private ProcessInstance start(ProcessInstanceBuilder builder, String title, String businessKey, String userId,
                                  Map<String, Object> variables) {
        Authentication.setAuthenticatedUserId(userId);
        try {
            builder.name(title).businessKey(businessKey);
            if (variables != null) {
                builder.variables(variables);
            }
            return builder.start();
        } finally {
            Authentication.setAuthenticatedUserId(null);
        }
    }

    public CallResult stopProcessInstance(String processInstanceId, String userId, String reason) {
        ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        if (pi == null) {
            return CallResult.error("流程实例不存在或已结束: " + processInstanceId);
        }
        Task task = taskService.createTaskQuery().processInstanceId(processInstanceId).active().listPage(0, 1)
                .stream().findFirst().orElse(null);
        if (task != null) {
            gbpmTaskService.addComment(task, userId, null, "stop", reason);
        }
        runtimeService.deleteProcessInstance(processInstanceId, reason);
        return CallResult.ok();
    }

    public void deleteProcessInstance(String processInstanceId, String deleteReason) {
        if (runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).count() > 0) {
            runtimeService.deleteProcessInstance(processInstanceId, deleteReason);
        }
    }

    /** cascade：连同历史一起删除 */
    public void deleteProcessInstance(String processInstanceId, String deleteReason, Boolean cascade) {
        deleteProcessInstance(processInstanceId, deleteReason);
        if (Boolean.TRUE.equals(cascade)
                && historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).count() > 0) {
            historyService.deleteHistoricProcessInstance(processInstanceId);
        }
    }

    public HistoricProcessInstance getHistoricProcessInstance(String processInstanceId) {
        return historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
    }

    /** 用户任务节点及其表单地址（BPMN formKey） */
    public GbpmTbActivites findActivityByParam(String procDefId, String actDefKey) {
        FlowElement element = repositoryService.getBpmnModel(procDefId).getFlowElement(actDefKey);
        GbpmTbActivites activites = new GbpmTbActivites();
        activites.setProcDefId(procDefId);
        activites.setActDefKey(actDefKey);
        if (element != null) {
            activites.setActName(element.getName());
            if (element instanceof UserTask) {
                activites.setFormUrl(((UserTask) element).getFormKey());
            }
        }
        return activites;
    }

    /** 审批记录，按时间先后 */
    @Override
    public List<GbpmTbTaskComment> getFlowTaskCommentList(String processInstanceId) {
        List<Comment> comments = taskService.getProcessInstanceComments(processInstanceId);
        return comments.stream().sorted(Comparator.comparing(Comment::getTime)).map(c -> {
            GbpmTbTaskComment tc = new GbpmTbTaskComment();
            tc.setProcessInstanceId(processInstanceId);
            tc.setTaskId(c.getTaskId());
            tc.setAssignee(c.getUserId());
            tc.setApprovalType(c.getType());
            tc.setComment(c.getFullMessage());
            tc.setCreateTime(c.getTime());
            if (c.getTaskId() != null) {
                org.flowable.task.api.history.HistoricTaskInstance hti = historyService.createHistoricTaskInstanceQuery()
                        .taskId(c.getTaskId()).singleResult();
                tc.setTaskName(hti == null ? null : hti.getName());
                HistoricVariableInstance name = historyService.createHistoricVariableInstanceQuery()
                        .taskId(c.getTaskId()).variableName(GbpmTaskService.ASSIGNEE_NAME).singleResult();
                tc.setAssigneeName(name == null ? null : (String) name.getValue());
            }
            return tc;
        }).collect(Collectors.toList());
    }
}
