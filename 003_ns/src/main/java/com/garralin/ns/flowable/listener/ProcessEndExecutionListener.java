/*
 * Runs as an execution listener. It loads the apply whose id is the process business key, sets its
 * checkstatus to 2 and saves it with updateById. It then logs the approved and finalComment
 * process variables. Unlike ProcessCompleteListener, it does not call check, create approval
 * records or touch the order status.
 */
package com.garralin.ns.flowable.listener;

import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;

import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程结束执行监听器
 * 流程结束时将对应申请标记为审核通过
 */
@Component("processEndExecutionListener")
public class ProcessEndExecutionListener implements ExecutionListener {

    private static final Logger log = LoggerFactory.getLogger(ProcessEndExecutionListener.class);

    @Autowired
    private ZyfxObjectApplyService applyService;

    @Override
    public void notify(DelegateExecution execution) {
        // Any exception, including one from the save, is logged and not rethrown, so the execution
        // goes on.
        try {
            // 获取业务Key和流程实例ID
            String businessKey = execution.getProcessInstanceBusinessKey();
            String processInstanceId = execution.getProcessInstanceId();

            log.info("流程结束监听器触发 - 流程实例ID: {}, 业务Key: {}", processInstanceId, businessKey);

            // 获取申请记录
            ZyfxObjectApply apply = applyService.getById(businessKey);

            // When no apply matches the business key, nothing is saved and nothing is logged.
            if (apply != null) {
                // 更新审核状态为通过
                apply.setCheckstatus(2); // 2通过
                // Saved before the variables are read, so a failure while reading them does not
                // stop the status from being stored.
                applyService.updateById(apply);

                log.info("申请审核通过（流程结束） - 申请ID: {}, 申请名称: {}",
                        apply.getId(), apply.getObjectname());

                // 执行审核通过后的业务
                handlePostApproval(apply, execution);
            }

        } catch (Exception e) {
            log.error("流程结束监听器处理失败", e);
        }
    }

    /**
     * 处理审核通过后的业务
     */
    private void handlePostApproval(ZyfxObjectApply apply, DelegateExecution execution) {
        log.info("执行审核通过后的业务处理 - 申请ID: {}", apply.getId());

        // 记录审核结果和最终意见
        Boolean approved = (Boolean) execution.getVariable("approved");
        // Absent variables are logged as null. A value of another type throws ClassCastException,
        // which the catch in notify logs.
        String finalComment = (String) execution.getVariable("finalComment");

        log.info("审核结果: {}, 最终意见: {}", approved, finalComment);
    }
}
