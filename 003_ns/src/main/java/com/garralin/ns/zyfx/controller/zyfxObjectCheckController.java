/*
 * Serves the approval side of resource applies (data, services, tools) under "zyfx/check": paging
 * applies and orders, recording approval decisions, marking approvals read, re-export, deletion,
 * and counting pending work. Most handlers first resolve the caller from the access token in the
 * request header and stop with an error unless that user exists and passes the checker test.
 * Whether an apply's grouptype has the workflow enabled decides the path. With it enabled,
 * decisions move the apply's open task forward or back; without it, status and approval rows are
 * written directly and order status is recomputed. Every handler catches exceptions, logs them,
 * and returns them as a failed response instead of throwing.
 */
package com.garralin.ns.zyfx.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.adf.gbpm.flow.service.GbpmTaskService;
import com.garralin.ns.flowable.service.ShareFlowService;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.dto.SimpleRole;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.zyfx.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.domain.ZyfxObjectApproval;
import com.garralin.ns.zyfx.dto.ZyfxApplyFilterDTO;
import com.garralin.ns.zyfx.service.ZyfxApplyOrderService;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.ns.zyfx.service.ZyfxObjectApprovalService;
import com.garralin.ns.zyfx.utils.ObjectUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.flowable.task.api.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据、服务 申请 审批
 *
 */
@Api(tags = "资源发现对象（数据、服务、工具）审批接口")
@RestController
@RequestMapping("zyfx/check")
public class zyfxObjectCheckController {
    private static final Logger log = LoggerFactory.getLogger(zyfxObjectCheckController.class);

    @Resource
    private ITokenService tokenService;
    /**
     * Owns apply records: filtered paging, detail loads with approvals, the check step that
     * persists a decision, and plain save, update, list and delete calls.
     */
    @Resource
    private ZyfxObjectApplyService applyService;

    @Resource
    ZyfxObjectApprovalService zyfxObjectApprovalService;
    /**
     * Reads and writes order rows, whose status simpleCheck derives from the statuses of the
     * applies in that order.
     */
    @Resource
    ZyfxApplyOrderService zyfxApplyOrderService;
    /**
     * Decides per grouptype whether the workflow is enabled, and provides the task lookup by apply
     * id plus the approve, reject and completion calls used below.
     */
    @Autowired
    ShareFlowService shareFlowService;
    @Autowired
    private GbpmTaskService gbpmTaskService;

    @ApiOperation("1-分页查询-资源列表")
    @RequestMapping(value = "/listPage",
            method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse searchPage(HttpServletRequest request, ZyfxApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ZyfxObjectApply> response = new RowsResponse<>();
        try {
            // The applicant-side read flag is pinned to -1, and the caller's hasRead value reaches
            // the query only as the checker-side flag.
            dataApplyFilterDTO.setHasReadApply(-1);
            dataApplyFilterDTO.setHasReadCheck(dataApplyFilterDTO.getHasRead());
            //applyType   查询发起的流程
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Initiative.value);
            IPage<ZyfxObjectApply> resultPage = applyService.queryPageByFilter(dataApplyFilterDTO);


            //已开启工作流
            if (shareFlowService.checkFlowInfo(dataApplyFilterDTO.getGrouptype())) {
                //补充流程信息
                for (ZyfxObjectApply apply : resultPage.getRecords()) {
                    // Only the first task returned is used; an apply with a null or empty task
                    // list keeps its task fields unset.
                    List<Task> tasks = shareFlowService.queryTaskListByBusinessKey(apply.getId());
                    if (tasks != null && tasks.size() > 0) {
                        Task task = tasks.get(0);
                        apply.setCurrentTaskId(task.getId());
                        apply.setCurrentTaskName(task.getName());
                        apply.setTaskCreateTime(task.getCreateTime());
                        apply.setProcessInstanceId(task.getProcessInstanceId());
                        apply.setCurrentAssignee(task.getAssignee());

                        // Attaches the assignee details the workflow reports for the current node,
                        // so the client can show who may act next.
                        ShareFlowService.NextNodeAssignee currentNodeAssignee = shareFlowService.getCurrentNodeAssignees(task);
                        apply.setCurrentNodeAssignee(currentNodeAssignee);
                    }
                    // Set on every row in workflow mode, including rows that currently have no
                    // open task.
                    apply.setFlowEnabled(true);
                }
            }
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            // On any failure the response carries the exception message and no rows or total.
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("2-分页查询-订单列表")
    @RequestMapping(value = "/orderListPage",
            method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse searchPageByOrder(HttpServletRequest request, ZyfxApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ZyfxApplyOrder> response = new RowsResponse<>();
        try {
            dataApplyFilterDTO.setHasReadApply(-1);
            dataApplyFilterDTO.setHasReadCheck(dataApplyFilterDTO.getHasRead());
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Initiative.value);
            IPage<ZyfxApplyOrder> resultPage = applyService.queryOrderPageByFilter(dataApplyFilterDTO);
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 目录申请 审批
     *
     * @param shareServiceApplyInfo 申请详细信息
     * @param proxyObjectLimit      资源访问限制
     */
    @ApiOperation("3-资源审核-资源")
    @RequestMapping(value = "/check", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse check(HttpServletRequest request,
                              @RequestBody ZyfxObjectApply shareServiceApplyInfo,
                              @ModelAttribute ProxyObjectLimit proxyObjectLimit,

                              @RequestParam(value = "checkstatus", defaultValue = "0", required = false) Integer checkstatus,
                              @RequestParam(value = "comment", required = false) String comment) {
        // Records a decision on an apply sent in the request body; the approval rows are stamped
        // with the logged-in checker before applyService.check persists the apply together with
        // the access limits.
        DataResponse<ZyfxObjectApply> response = new DataResponse<>();
        try {
            // The create time is replaced with the current time before the user checks, so the
            // body's own value is always discarded.
            shareServiceApplyInfo.setCreatetime(new Date());
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            // A missing user or one failing the checker test ends the call here, before any
            // approval row is built or saved.
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            if (!tokenService.isChecker(sysUser)) {
                return DataResponse.error("当前用户无审批权限");
            }

            // With no approvals in the body, one row is built from the request parameters; for
            // example checkstatus=2 is stored as the string "2", and an omitted checkstatus
            // becomes "0".
            if (shareServiceApplyInfo.getApprovals() == null) {
                ZyfxObjectApproval zyfxObjectApproval = new ZyfxObjectApproval();
                zyfxObjectApproval.setObjectid(shareServiceApplyInfo.getId());
                zyfxObjectApproval.setCheckstatus(checkstatus + "");
                zyfxObjectApproval.setCheckuserid(sysUser.getId());
                zyfxObjectApproval.setCheckusername(sysUser.getUsername());
                zyfxObjectApproval.setComment(comment);
                zyfxObjectApproval.setObjectname(shareServiceApplyInfo.getObjectname());
                zyfxObjectApproval.setCreatetime(LocalDateTime.now());
                zyfxObjectApproval.setUpdatetime(LocalDateTime.now());
                // Double-brace initialization builds a one-element list holding only the new
                // approval.
                shareServiceApplyInfo.setApprovals(new ArrayList<ZyfxObjectApproval>() {
                    {
                        add(zyfxObjectApproval);
                    }
                });
            } else {
                // Supplied approvals keep their own status and comment; only the object link,
                // checker identity, name and both timestamps are overwritten, so the checkstatus
                // and comment parameters go unused on this path.
                shareServiceApplyInfo.getApprovals().forEach(f -> {
                    f.setObjectid(shareServiceApplyInfo.getId());
                    f.setCheckuserid(sysUser.getId());
                    f.setCheckusername(sysUser.getUsername());
                    f.setObjectname(shareServiceApplyInfo.getObjectname());
                    f.setCreatetime(LocalDateTime.now());
                    f.setUpdatetime(LocalDateTime.now());
                });
            }

            applyService.check(shareServiceApplyInfo, proxyObjectLimit);
            response.setResult(shareServiceApplyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }


    /**
     * 目录申请 审批【非订单】
     */
    @ApiOperation("4-资源审核-非订单")
    @RequestMapping(value = "/simpleCheck", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse simpleCheck(HttpServletRequest request,
                                    @ModelAttribute ProxyObjectLimit proxyObjectLimit,
                                    @RequestParam(value = "checkstatus", defaultValue = "0", required = false) Integer checkstatus,
                                    @RequestParam(value = "comment", required = false) String comment,
                                    @RequestParam(value = "applyid") String applyid,
                                    // 下一节点任务分配
                                    @RequestParam(value = "nextRoleId") String nextRoleId) {
        DataResponse<ZyfxObjectApply> response = new DataResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            if (!tokenService.isChecker(sysUser)) {
                return DataResponse.error("当前用户无审批权限");
            }
            // The apply is loaded from storage with its approvals, so the decision works from
            // persisted state rather than from client input.
            ZyfxObjectApply zyfxObjectApply = applyService.findDetailById(applyid);
            if (shareFlowService.checkFlowInfo(zyfxObjectApply.getGrouptype())) {
                List<Task> nextTasks = shareFlowService.queryTaskListByBusinessKey(zyfxObjectApply.getId());
                // An apply with no open task is treated as finished and set to status 2 without
                // consulting checkstatus.
                if (!nextTasks.isEmpty()) {
                    Task nextTask = nextTasks.get(0);
                    // 1.通过审核
                    if (checkstatus == 2) {
                        // The access limits are passed along as a map, and an empty or null
                        // nextRoleId is sent as null.
                        shareFlowService.approveTask(nextTask.getId(), sysUser.getId(),
                                sysUser.getAlisname(), sysUser.getXzqdm(),
                                comment, ObjectUtils.objectToMap(proxyObjectLimit),
                                // 分配下个节点处理角色，终止流程下对象组为空
                                StringUtils.isEmpty(nextRoleId) ? null : nextRoleId);
                        // 检查流程是否已全部完成
                        boolean isCompleted = shareFlowService.checkAndHandleProcessComplete(zyfxObjectApply.getId());
                        // The completion result is only logged here; the apply's status is not
                        // changed on the approve branch.
                        if (isCompleted) {
                            log.info("流程已全部完成 - 申请ID: {}", zyfxObjectApply.getId());
                        }
                    } else {
                        //2.任务驳回到起草角色
                        shareFlowService.rejectTask(nextTask.getId(), sysUser.getId(),
                                sysUser.getAlisname(), sysUser.getXzqdm(),
                                comment, ObjectUtils.objectToMap(proxyObjectLimit));
                        // 更新申请状态为已驳回
                        zyfxObjectApply.setCheckstatus(3);
                        // After rejecting the task, the apply is stored with status 3 so it shows
                        // as rejected.
                        applyService.saveOrUpdate(zyfxObjectApply);
                    }
                } else {
                    // 流程已结束，直接更新状态
                    zyfxObjectApply.setCheckstatus(2);
                    applyService.saveOrUpdate(zyfxObjectApply);
                }
            } else {
                // Without the workflow, the status parameter is written straight onto the apply.
                zyfxObjectApply.setCheckstatus(checkstatus);
                // An approval row is built only when none exist; if approvals are already stored,
                // this call's comment and checker are not added as a new row.
                if (zyfxObjectApply.getApprovals() == null || zyfxObjectApply.getApprovals().size() == 0) {
                    ZyfxObjectApproval zyfxObjectApproval = new ZyfxObjectApproval();
                    zyfxObjectApproval.setObjectid(zyfxObjectApply.getId());
                    zyfxObjectApproval.setCheckstatus(checkstatus + "");
                    zyfxObjectApproval.setCheckuserid(sysUser.getId());
                    zyfxObjectApproval.setCheckusername(sysUser.getUsername());
                    zyfxObjectApproval.setComment(comment);
                    zyfxObjectApproval.setObjectname(zyfxObjectApply.getObjectname());
                    zyfxObjectApproval.setCreatetime(LocalDateTime.now());
                    zyfxObjectApproval.setUpdatetime(LocalDateTime.now());
                    zyfxObjectApply.setApprovals(new ArrayList<ZyfxObjectApproval>() {
                        {
                            add(zyfxObjectApproval);
                        }
                    });
                }
                applyService.check(zyfxObjectApply, proxyObjectLimit);

                // Order aggregation runs only for applies that belong to a non-empty order id.
                if (zyfxObjectApply.getOrderid() != null && !zyfxObjectApply.getOrderid().isEmpty()) {
                    //订单内审批全完成则修改订单状态
                    List<ZyfxObjectApply> allApplies = applyService.list(Wrappers.lambdaQuery(ZyfxObjectApply.class)
                            .eq(ZyfxObjectApply::getOrderid, zyfxObjectApply.getOrderid()));
                    // The order's applies are re-read after check, so the aggregate sees whatever
                    // check wrote for this apply.
                    if (allApplies != null && allApplies.size() > 0) {
                        // 检查订单内的所有申请状态
                        boolean hasDoing = allApplies.stream()
                                .anyMatch(apply -> apply.getCheckstatus() != null &&
                                        (apply.getCheckstatus() == 0 || apply.getCheckstatus() == 1));

                        // Status 0 or 1 counts as still in progress, 3 as rejected, and 2 as
                        // approved, matching the values assigned below.
                        boolean hasRejected = allApplies.stream()
                                .anyMatch(apply -> apply.getCheckstatus() != null &&
                                        apply.getCheckstatus() == 3);

                        boolean allApproved = allApplies.stream()
                                .allMatch(apply -> apply.getCheckstatus() != null &&
                                        apply.getCheckstatus() == 2);

                        // 更新订单状态
                        ZyfxApplyOrder zyfxApplyOrder = zyfxApplyOrderService.getById(zyfxObjectApply.getOrderid());
                        if (zyfxApplyOrder != null) {
                            // Precedence is pending, then rejected, then all approved: statuses
                            // [2,3,1] give 1, [2,3] give 3, [2,2] give 2, and [2,null] match no
                            // branch, leaving the status unchanged.
                            if (hasDoing) {
                                // 状态1：处理中
                                zyfxApplyOrder.setStatus(1);
                            } else if (hasRejected) {
                                // 状态3：部分驳回
                                zyfxApplyOrder.setStatus(3);
                            } else if (allApproved) {
                                // 状态2：已完成（全部通过）
                                zyfxApplyOrder.setStatus(2);
                            }

                            // Only the rejected and all-approved outcomes are written back; while
                            // applies are still pending, the stored order row is left as it was.
                            if (hasRejected || allApproved) {
                                zyfxApplyOrderService.updateById(zyfxApplyOrder);
                            }
                        }
                    }
                }
            }
            // The response returns the apply as it stands after this call, including any status
            // set above.
            response.setResult(zyfxObjectApply);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 目录申请 审批【订单】
     */
    @ApiOperation("5-资源审核-订单")
    @RequestMapping(value = "/orderCheck", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse orderCheck(HttpServletRequest request,
                                   @ModelAttribute ProxyObjectLimit proxyObjectLimit,

                                   @RequestParam(value = "checkstatus", defaultValue = "0", required = false) Integer checkstatus,
                                   @RequestParam(value = "comment", required = false) String comment,
                                   @RequestParam(value = "orderid") String orderid) {
        DataResponse<List<ZyfxObjectApply>> response = new DataResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            if (!tokenService.isChecker(sysUser)) {
                return DataResponse.error("当前用户无审批权限");
            }
            List<ZyfxObjectApply> applies = applyService.orderCheck(sysUser, proxyObjectLimit, checkstatus, comment, orderid);
            response.setResult(applies);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 设置消息为已读
     */
    @ApiOperation("6-设置消息为已读")
    @PostMapping(value = "setHasReadById", produces = "application/json;charset=UTF-8")
    public BaseResponse setHasReadById(HttpServletRequest request, @RequestParam("id") String id, @RequestParam(value = "hasRead", required = false, defaultValue = "1") Integer hasRead) {
        BaseResponse response = new BaseResponse();
        try {
            ZyfxObjectApply applyInfo = applyService.findDetailById(id);
            //标记审批记录的已读状态
            if (applyInfo.getApprovals() != null) {
                // The flag defaults to 1 when hasRead is omitted, and it is applied to all
                // approvals of the apply at once.
                applyInfo.getApprovals().forEach(f -> f.setApplyread(hasRead));
                zyfxObjectApprovalService.saveOrUpdateBatch(applyInfo.getApprovals());
            }

            // The apply row is updated even when it has no approvals.
            applyService.updateById(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());

            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 重新提取权限资源
     */
    @ApiOperation("7-重新提取")
    @RequestMapping(value = "/reexport", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse reExport(HttpServletRequest request,
                                 @RequestParam("id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            applyService.reExport(id);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 资源申请删除
     *
     * @return 成功失败信息
     */
    @ApiOperation("8-删除申请-资源")
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<String> response = new DataResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            if (!tokenService.isChecker(sysUser)) {
                return DataResponse.error("当前用户无审批权限");
            }
            applyService.removeById(id);
            response.setResult("删除成功");
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 订单申请删除，同时删除订单内的所有申请
     *
     * @return 成功失败信息
     */
    @ApiOperation("9-删除申请-订单")
    @RequestMapping(value = "/deleteByOrderid", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteByOrderid(HttpServletRequest request, @RequestParam("orderId") String orderId) {
        DataResponse<String> response = new DataResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            if (!tokenService.isChecker(sysUser)) {
                return DataResponse.error("当前用户无审批权限");
            }

            ZyfxApplyOrder zyfxApplyOrder = zyfxApplyOrderService.getById(orderId);
            // Collects every apply in the order so each one is deleted before the order row.
            List<ZyfxObjectApply> applies = applyService.list(Wrappers.lambdaQuery(ZyfxObjectApply.class).in(ZyfxObjectApply::getOrderid, orderId));
            applies.stream().forEach(t -> {
                // deleteAllById runs once per apply, so related data goes through the same removal
                // path apply by apply.
                applyService.deleteAllById(t.getId());
            });
            // The order row is removed last; if an apply deletion throws, the order row stays and
            // the error message is returned.
            zyfxApplyOrderService.removeById(orderId);
            response.setResult("删除成功");
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * 获取待办统计
     *
     * @return 待办事项数量
     */
    @ApiOperation("10-待办统计")
    @RequestMapping(value = "/todoCount",
            method = RequestMethod.GET,
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getTodoCount(HttpServletRequest request,
                                     @RequestParam(value = "grouptype", required = true) Short grouptype) {
        DataResponse<Long> response = new DataResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }

            if (!tokenService.isChecker(sysUser)) {
                return DataResponse.error("当前用户无审批权限");
            }

            long count = 0;
            // The workflow path is used only when grouptype is present and that group has the
            // workflow enabled.
            if (grouptype != null && shareFlowService.checkFlowInfo(grouptype)) {
                ZyfxApplyFilterDTO dataApplyFilterDTO = new ZyfxApplyFilterDTO();
                dataApplyFilterDTO.setHasReadApply(-1);
                dataApplyFilterDTO.setStatus(EnumCheckStatus.NotCheck.value);
                dataApplyFilterDTO.setGrouptype(grouptype);
                dataApplyFilterDTO.setHasReadCheck(dataApplyFilterDTO.getHasRead());
                dataApplyFilterDTO.setApplyType(EnumDataApplyType.Initiative.value);
                // Only the first page of 100 pending applies is examined, so pending applies
                // beyond that page are never counted.
                dataApplyFilterDTO.setPage(1);
                dataApplyFilterDTO.setSize(100);
                IPage<ZyfxObjectApply> resultPage = applyService.queryPageByFilter(dataApplyFilterDTO);

                //补充流程信息
                for (ZyfxObjectApply apply : resultPage.getRecords()) {
                    List<Task> tasks = shareFlowService.queryTaskListByBusinessKey(apply.getId());
                    if (tasks != null && tasks.size() > 0) {
                        Task task = tasks.get(0);
                        ShareFlowService.NextNodeAssignee currentNodeAssignee = shareFlowService.getCurrentNodeAssignees(task);
                        // A task whose node reports no assignee details is skipped and not
                        // counted.
                        if (currentNodeAssignee == null) {
                            continue;
                        }

                        // 判断用户是否有权限处理该任务
                        // 1. 任务已分配时，检查分配对象是否为用户的角色
                        // 2. 任务未分配时，检查候选组是否包含用户的角色
                        boolean hasPermission = false;

                        // 获取用户的所有角色ID
                        List<String> userRoleIds = new ArrayList<>();
                        // Role ids get an "R" prefix so they compare with workflow identifiers;
                        // roles with ids "5" and "7" become "R5" and "R7", and a task assigned to
                        // "R7" then counts.
                        if (sysUser.getRoles() != null) {
                            for (SimpleRole role : sysUser.getRoles()) {
                                String roleId = role.getId();
                                if (roleId != null) {
                                    userRoleIds.add("R" + roleId); // 添加角色前缀匹配Flowable角色格式
                                }
                            }
                        }

                        // 检查任务是否分配给了用户的角色
                        String currentAssignee = task.getAssignee();
                        // An assigned task counts only if the assignee equals one of the prefixed
                        // role ids; candidate groups are checked only when no assignee is set.
                        if (StringUtils.isNotEmpty(currentAssignee)) {
                            // 如果任务已经分配给某个角色，检查用户是否有这个角色
                            if (userRoleIds.contains(currentAssignee)) {
                                hasPermission = true;
                            }
                        } else {
                            // 如果任务没有明确分配，检查候选组是否匹配用户角色
                            List<String> candidateGroupIds = currentNodeAssignee.getCandidateGroupIds();
                            if (candidateGroupIds != null && !candidateGroupIds.isEmpty()) {
                                // 检查用户是否有任一候选组角色
                                for (String groupId : candidateGroupIds) {
                                    // One matching candidate group is enough, so the loop stops at
                                    // the first match.
                                    if (userRoleIds.contains(groupId)) {
                                        hasPermission = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // 如果用户有权限，则计数+1
                        if (hasPermission) {
                            count++;
                        }
                    }
                }
                response.setResult(count);
            } else {
                // The grouptype condition is added only when grouptype is non-null; this count is
                // not narrowed by the user's roles.
                count = applyService.count(Wrappers.lambdaQuery(ZyfxObjectApply.class)
                        .eq(ZyfxObjectApply::getCheckstatus, EnumCheckStatus.NotCheck.value)
                        .eq(grouptype != null, ZyfxObjectApply::getGrouptype, grouptype));
            }

            // The result is set again here, so both paths return the computed count in the same
            // way.
            response.setResult(count);

        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

}
