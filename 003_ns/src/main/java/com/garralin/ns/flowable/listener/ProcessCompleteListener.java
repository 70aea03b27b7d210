/*
 * Reacts to Flowable engine events, but acts only on PROCESS_COMPLETED events whose entity is a
 * ProcessInstance, and uses that instance's business key as the id of a ZyfxObjectApply. For that
 * apply it rebuilds a ProxyObjectLimit from the process variables, sets checkstatus 2, and fills
 * in one approval record from the last audit comment when the apply has none. It then passes both
 * to applyService.check. Finally it recomputes the status of the owning ZyfxApplyOrder from the
 * statuses of every apply that shares its orderid. Exceptions are logged and not rethrown at both
 * levels, and isFailOnException returns false.
 */
package com.garralin.ns.flowable.listener;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment;
import com.garralin.ns.flowable.service.ShareFlowService;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.domain.ZyfxObjectApproval;
import com.garralin.ns.zyfx.service.ZyfxApplyOrderService;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.ns.zyfx.utils.ObjectUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.flowable.common.engine.api.delegate.event.FlowableEngineEntityEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEventListener;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.runtime.ProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 工作流流程完成监听器
 * 当流程完全结束（PROCESS_COMPLETED事件）时触发
 */
@Component
public class ProcessCompleteListener implements FlowableEventListener {

    private static final Logger log = LoggerFactory.getLogger(ProcessCompleteListener.class);

    /**
     * Used only in the final step, which reads and updates the order that groups several applies.
     */
    @Resource
    private ZyfxApplyOrderService zyfxApplyOrderService;

    @Autowired
    private ZyfxObjectApplyService applyService;

    @Autowired
    @Lazy
    private ShareFlowService shareFlowService;

    @Autowired
    @Lazy
    private RuntimeService runtimeService;

    /**
     * Called by the engine for each event dispatched to this listener; anything other than
     * PROCESS_COMPLETED returns right after the first log line.
     */
    @Override
    public void onEvent(FlowableEvent event) {
        log.info("===== ProcessCompleteListener 收到事件 ===== 事件类型: {}", event.getType());

        // 只处理流程完成事件
        if (event.getType() != FlowableEngineEventType.PROCESS_COMPLETED) {
            log.debug("忽略非流程完成事件: {}", event.getType());
            return;
        }

        log.info("===== 开始处理流程完成事件 ===== 线程: {}", Thread.currentThread().getName());

            // Wraps all handling, so a failure in the business step is logged here instead of
            // reaching the engine.
            try {
                if (event instanceof FlowableEngineEntityEvent) {
                    FlowableEngineEntityEvent entityEvent = (FlowableEngineEntityEvent) event;
                    Object entity = entityEvent.getEntity();

                    log.info("事件实体类型: {}", entity != null ? entity.getClass().getName() : "null");

                    // Only a ProcessInstance entity carries the business key that links the
                    // process to its apply; other entity shapes are only logged.
                    if (entity instanceof ProcessInstance) {
                        ProcessInstance processInstance = (ProcessInstance) entity;
                        String businessKey = processInstance.getBusinessKey();

                        log.info("===== 流程完成回调触发 ===== \n  流程实例ID: {}\n  业务Key: {}\n  流程定义ID: {}\n  流程定义Key: {}\n  流程名称: {}",
                                processInstance.getId(),
                                businessKey,
                                processInstance.getProcessDefinitionId(),
                                processInstance.getProcessDefinitionKey(),
                                processInstance.getName());

                        // 处理流程完成业务
                        handleProcessComplete(businessKey, processInstance);

                        log.info("===== 流程完成回调处理成功 ===== 业务Key: {}", businessKey);
                    } else {
                        log.warn("事件实体不是 ProcessInstance 类型: {}",
                                entity != null ? entity.getClass() : "null");
                    }
                } else {
                    log.warn("事件不是 FlowableEngineEntityEvent 类型: {}", event.getClass());
                }
            } catch (Exception e) {
                log.error("===== 处理流程完成事件失败 =====", e);
            }
    }

    /**
     * 处理流程完成的业务逻辑
     * @param businessKey 申请ID
     * @param processInstance 流程实例
     */
    private void handleProcessComplete(String businessKey, ProcessInstance processInstance) {
        // The order matters: the limit is read from process variables first, then the apply is
        // checked, and only then are the order statuses recomputed from what is stored.
        try {
            // 从流程引擎中恢复 ProxyObjectLimit（如果存在）
            ProxyObjectLimit proxyObjectLimit = restoreProxyObjectLimit(processInstance.getId());

            // 获取申请单
            ZyfxObjectApply zyfxObjectApply = applyService.getById(businessKey);

            if (zyfxObjectApply != null) {
                // The last audit record is treated as the final reviewer's decision. With an empty
                // list, get(-1) throws and the catch below ends the method, so check is not
                // called.
                List<GbpmTbTaskComment> comments = shareFlowService.getProcessAuditRecords(businessKey);
                GbpmTbTaskComment gbpmTbTaskComment = comments.get(comments.size() -1);

                // 设置审核状态为通过
                Integer checkstatus = 2;
                // Set on the in-memory object before check, so check receives the apply already
                // marked as approved.
                zyfxObjectApply.setCheckstatus(checkstatus);
                log.info("设置 checkstatus={} - 申请ID: {}",checkstatus, zyfxObjectApply.getId());

                // 审批列表为空时，用最后一条审核记录生成审批记录
                if (zyfxObjectApply.getApprovals() == null || zyfxObjectApply.getApprovals().size() == 0){
                    // Built only when the apply has no approvals. The status is stored as the
                    // string "2", and the reviewer fields come from the last audit comment.
                    ZyfxObjectApproval zyfxObjectApproval = new ZyfxObjectApproval();
                    zyfxObjectApproval.setObjectid(zyfxObjectApply.getId());
                    zyfxObjectApproval.setCheckstatus(checkstatus +"");
                    zyfxObjectApproval.setCheckuserid(gbpmTbTaskComment.getAssignee());
                    zyfxObjectApproval.setCheckusername(gbpmTbTaskComment.getAssigneeName());
                    zyfxObjectApproval.setComment(gbpmTbTaskComment.getComment());
                    zyfxObjectApproval.setObjectname(zyfxObjectApply.getObjectname());
                    zyfxObjectApproval.setCreatetime(LocalDateTime.now());
                    zyfxObjectApproval.setUpdatetime(LocalDateTime.now());
                    zyfxObjectApply.setApprovals(new ArrayList<ZyfxObjectApproval>(){{
                        add(zyfxObjectApproval);
                    }});
                }
                // The limit may be null when no matching variables exist, so every argument is
                // guarded.
                log.info("流程完成，还原的 ProxyObjectLimit: ipScope={}, expiretime={}, frequency={}, extension={}, xzqlimit={}",
                        proxyObjectLimit != null ? proxyObjectLimit.getIpScope() : null,
                        proxyObjectLimit != null ? proxyObjectLimit.getExpiretime() : null,
                        proxyObjectLimit != null ? proxyObjectLimit.getFrequency() : null,
                        proxyObjectLimit != null ? proxyObjectLimit.getExtension() : null,
                        proxyObjectLimit != null ? proxyObjectLimit.getXzqlimit() : null);

                log.info("调用 check() 方法前 checkstatus={}", zyfxObjectApply.getCheckstatus());
                // The limit passed here may be null.
                applyService.check(zyfxObjectApply, proxyObjectLimit);

                // 验证更新后的状态
                ZyfxObjectApply savedApply = applyService.getById(businessKey);
                // The re-read value is used only in this log line, to compare the stored status
                // with the one set before check.
                log.info("调用 check() 方法后，从数据库查询 checkstatus={}", savedApply != null ? savedApply.getCheckstatus() : "null");

                // 更新订单状态
                if (zyfxObjectApply.getOrderid() != null && !zyfxObjectApply.getOrderid().isEmpty()) {
                    // Queried after check, so the list includes the apply just handled with its
                    // stored status.
                    List<ZyfxObjectApply> allApplies = applyService.list(Wrappers.lambdaQuery(ZyfxObjectApply.class)
                            .eq(ZyfxObjectApply::getOrderid, zyfxObjectApply.getOrderid()));

                    if (allApplies != null && allApplies.size() > 0) {
                        // Status codes as this method reads them: 0 or 1 means in progress, 2
                        // approved, 3 rejected. A null status matches none of the three tests.
                        boolean hasDoing = allApplies.stream().anyMatch(apply ->
                                apply.getCheckstatus() != null && (apply.getCheckstatus() == 0 || apply.getCheckstatus() == 1));
                        boolean hasRejected = allApplies.stream().anyMatch(apply ->
                                apply.getCheckstatus() != null && apply.getCheckstatus() == 3);
                        boolean allApproved = allApplies.stream().allMatch(apply ->
                                apply.getCheckstatus() != null && apply.getCheckstatus() == 2);

                        ZyfxApplyOrder zyfxApplyOrder = zyfxApplyOrderService.getById(zyfxObjectApply.getOrderid());
                        if (zyfxApplyOrder != null) {
                            // In progress takes precedence over rejected, and rejected over
                            // all-approved. For example, statuses [2,3] give 3, [2,2] give 2, and
                            // [2,null] set none of the flags, so the order is left unchanged.
                            if (hasDoing) {
                                zyfxApplyOrder.setStatus(1);
                            } else if (hasRejected) {
                                zyfxApplyOrder.setStatus(3);
                            } else if (allApproved) {
                                zyfxApplyOrder.setStatus(2);
                            }

                            // Whether the order is saved depends on the flags, not on the branch
                            // taken. [1,3] sets status 1 and still saves it, while [1,2] sets 1
                            // only in memory and leaves the stored order untouched.
                            if (hasRejected || allApproved) {
                                zyfxApplyOrderService.updateById(zyfxApplyOrder);
                            }
                        }
                    }
                }

                log.info("申请审核通过 - 申请ID: {}, 申请名称: {}",
                        zyfxObjectApply.getId(), zyfxObjectApply.getObjectname());

                // 执行审核通过后的业务
                executePostApprovalBusiness(zyfxObjectApply);
            } else {
                // A missing apply is only logged; check and the order update do not run.
                log.error("处理流程完成业务失败,没有找到业务数据 - 业务Key: {}", businessKey);
            }
        } catch (Exception e) {
            // An exception at any step skips all later steps, including the order update.
            log.error("处理流程完成业务失败 - 业务Key: {}", businessKey, e);
        }
    }

    /**
     * 从流程引擎中恢复 ProxyObjectLimit 对象
     * @param processInstanceId 流程实例ID
     * @return ProxyObjectLimit 对象，如果不存在则返回 null
     */
    private ProxyObjectLimit restoreProxyObjectLimit(String processInstanceId) {
        // Tries two sources in turn: a Map variable named proxyObjectLimit, then five separate
        // variables.
        try {
            // 从流程实例中获取所有变量
            Map<String, Object> variables = runtimeService.getVariables(processInstanceId);

            // 检查是否存在 proxyObjectLimit 变量
            Object proxyLimitObj = variables.get("proxyObjectLimit");

            // A proxyObjectLimit variable that exists but is not a Map falls through to the
            // separate-variable path.
            if (proxyLimitObj != null && proxyLimitObj instanceof Map) {
                // 将 Map 转换回 ProxyObjectLimit 对象
                @SuppressWarnings("unchecked")
                Map<String, Object> proxyLimitMap = (Map<String, Object>) proxyLimitObj;
                return ObjectUtils.mapToObject(proxyLimitMap, ProxyObjectLimit.class);
            }

            // 如果没有 proxyObjectLimit 变量，尝试从单独的变量中还原
            String ipScope = (String) variables.get("ipScope");
            // expiretime is kept as Object and cast to Date only when non-null. The other values
            // are cast to String, and any other type throws ClassCastException, which the catch
            // turns into null.
            Object expiretimeObj = variables.get("expiretime");
            String frequency = (String) variables.get("frequency");
            String extension = (String) variables.get("extension");
            String xzqlimit = (String) variables.get("xzqlimit");

            // 如果有任何一个字段不为空，则创建对象
            if (ipScope != null || expiretimeObj != null || frequency != null ||
                extension != null || xzqlimit != null) {

                // Built when at least one of the five values is present; the missing ones stay
                // null in the limit.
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

            log.debug("流程变量中未找到 ProxyObjectLimit 相关数据 - 流程实例ID: {}", processInstanceId);
            // Returning null means check runs without a limit.
            return null;

        } catch (Exception e) {
            // Any failure is reported the same way as absent data: the caller gets null and
            // continues.
            log.error("还原 ProxyObjectLimit 失败 - 流程实例ID: {}", processInstanceId, e);
            return null;
        }
    }

    /**
     * 执行审核通过后的业务逻辑，目前只记录日志
     *
     * @param apply 审核通过的申请对象
     */
    private void executePostApprovalBusiness(ZyfxObjectApply apply) {
        // Only logs; the apply is not changed here.
        log.info("执行审核通过后的业务处理 - 申请ID: {}", apply.getId());
    }

    @Override
    public boolean isFailOnException() {
        // Returning false makes the engine log an exception thrown from onEvent and carry on,
        // instead of failing the operation that dispatched the event.
        return false;
    }

    @Override
    public boolean isFireOnTransactionLifecycleEvent() {
        // The listener receives events at dispatch time, not at a transaction lifecycle point. For
        // that reason getOnTransaction returns null.
        return false;
    }

    @Override
    public String getOnTransaction() {
        return null;
    }
}
