/*
 * Serves the data-application endpoints under zyfx/apply: paged lists of single applications and
 * of orders, creating applications, marking approvals as read, detail views, deletion and viewing
 * granted data. Handlers that need the caller look up the user from the access token in the
 * request header through tokenService, and return a "not logged in" error when no user comes back.
 * When shareFlowService.checkFlowInfo accepts an application's group type, list and detail results
 * are enriched with the first Flowable task found for the application id. Every handler except
 * downloadFile catches any exception, logs it and returns a failure response carrying the
 * exception message.
 */
package com.garralin.ns.zyfx.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.adf.gbpm.flow.entity.GbpmTbTaskComment;
import com.garralin.ns.flowable.service.ShareFlowService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.config.LocalDateTimeAdapter;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.zyfx.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxApplyFilterDTO;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.service.ZyfxApplyOrderService;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.ns.zyfx.service.ZyfxObjectApprovalService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.flowable.task.api.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据申请
 */
@Api(tags = {"数据申请接口"})
@RestController
@RequestMapping("zyfx/apply")
public class zyfxObjectApplyController {
    private static final Logger log = LoggerFactory.getLogger(zyfxObjectApplyController.class);

    // Maps the header access token to a SysUserDTO; a null result is treated as "not logged in" in
    // every handler that calls it.
    @Resource
    private ITokenService tokenService;
    @Resource
    private ZyfxObjectApplyService applyService;
    @Resource
    ZyfxObjectApprovalService zyfxObjectApprovalService;
    @Resource
    ZyfxApplyOrderService zyfxApplyOrderService;
    @Autowired
    ZyfxObjectService zyfxObjectService;

    @Autowired
    ShareFlowService shareFlowService;

    // Defaults to true when the property is absent. When false, addOrderApply skips auto-approval
    // and sends every submitted application down the normal flow path.
    @Value("${share.apply.autoApprove:true}")
    private Boolean autoApprove;

    // Lists the caller's initiative applications one page at a time. Paging and the remaining
    // filter fields come from the query string; the owner, read flags and apply type are
    // overwritten below.
    @ApiOperation(value = "1-分页查询")
    @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchPage(HttpServletRequest request, ZyfxApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ZyfxObjectApply> response = new RowsResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            // These four fields are forced on the server side, so a client cannot list another
            // user's records or change the apply type; any values it sends for them are replaced.
            dataApplyFilterDTO.setUserId(sysUser.getId());
            dataApplyFilterDTO.setHasReadCheck(dataApplyFilterDTO.getHasRead());
            // hasReadApply is pinned to -1 whatever the client sent, while the client's hasRead
            // value is only applied through hasReadCheck.
            dataApplyFilterDTO.setHasReadApply(-1);
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Initiative.value);

            IPage<ZyfxObjectApply> resultPage = applyService.queryPageByFilter(dataApplyFilterDTO);

            // Flow enrichment is decided once for the filter's group type, not per record. Each
            // record on the page then costs one task query, plus a current-assignee lookup when a
            // task exists.
            if(shareFlowService.checkFlowInfo(dataApplyFilterDTO.getGrouptype())) {
                for (ZyfxObjectApply apply : resultPage.getRecords()) {
                    List<Task> tasks=shareFlowService.queryTaskListByBusinessKey(apply.getId());
                    // Only the first returned task is used. A record with no task keeps null task
                    // fields but is still marked flow-enabled.
                    if(tasks!=null&&tasks.size()>0){
                        Task task = tasks.get(0);
                        apply.setCurrentTaskId(task.getId());
                        apply.setCurrentTaskName(task.getName());
                        apply.setTaskCreateTime(task.getCreateTime());
                        apply.setProcessInstanceId(task.getProcessInstanceId());
                        apply.setCurrentAssignee(task.getAssignee());
                        ShareFlowService.NextNodeAssignee currentNodeAssignee=shareFlowService.getCurrentNodeAssignees(task);
                        apply.setCurrentNodeAssignee(currentNodeAssignee);

                    }
                    apply.setFlowEnabled(true);
                }
            }
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }


    // Runs the same forced filter as searchPage, but returns order rows and adds no flow task
    // information.
    @ApiOperation(value = "1-分页查询-订单")
    @RequestMapping(value = "/orderListPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchPageByOrder(HttpServletRequest request, ZyfxApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ZyfxApplyOrder> response = new RowsResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            dataApplyFilterDTO.setUserId(sysUser.getId());
            dataApplyFilterDTO.setHasReadCheck(dataApplyFilterDTO.getHasRead());
            dataApplyFilterDTO.setHasReadApply(-1);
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


    @ApiOperation(value = "2-增加申请")
    @RequestMapping(value = "/add", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse add(HttpServletRequest request, @RequestBody ZyfxObjectApply shareDataApplyInfo) {
        DataResponse<String> response = new DataResponse<>();
        try {
            // The creation time is stamped before the login check, and any value in the body is
            // overwritten.
            shareDataApplyInfo.setCreatetime(new Date());
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            // Owner id and display name come from the token user, never from the request body. The
            // id returned to the client is whatever the entity holds after saveOne.
            shareDataApplyInfo.setUserid(sysUser.getId());
            shareDataApplyInfo.setUsername(sysUser.getAlisname());
            applyService.saveOne(shareDataApplyInfo);
            response.setResult(shareDataApplyInfo.getId());
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    // Takes the raw body as a string and parses it as a JSON array of applications. It then saves
    // them as up to two orders: one auto-approved, and one for the normal flow.
    @ApiOperation(value = "3-增加申请")
    @RequestMapping(value = "/addOrderApply", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addOrderApply(HttpServletRequest request, @ApiParam(value = "数据申请订单(ZyfxObjectApply)列表", required = true) @RequestBody String orderInfoStr) {
        DataResponse<String> response = new DataResponse<>();
        // Only null or "" is rejected here. Malformed JSON fails inside gson.fromJson and is
        // turned into a failure response by the catch block.
        if (StringUtils.isEmpty(orderInfoStr)) {
            return DataResponse.error("订单数据为空");
        }
        try {
            // A Gson instance is built per request with LocalDateTimeAdapter, so LocalDateTime
            // fields in the body are read by that adapter rather than by Spring's message
            // converters.
            Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter()).create();
            List<ZyfxObjectApply> objectApplies = gson.fromJson(orderInfoStr.toString(), new TypeToken<List<ZyfxObjectApply>>() {
            }.getType());
            // gson returns null for a body of literal JSON null, and an empty list for "[]"; both
            // are rejected.
            if (objectApplies == null || objectApplies.size() == 0) {
                return DataResponse.error("订单数据信息有误");
            }
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            // Every parsed application is reset to the caller as owner, the NotCheck status and
            // the current time, so client-supplied values for these fields are discarded.
            objectApplies.forEach(f -> {
                f.setUsername(sysUser.getAlisname());
                f.setUserid(sysUser.getId());
                f.setCheckstatus(EnumCheckStatus.NotCheck.value);
                f.setCreatetime(new Date());
            });

            //无条件共享数据
            List<ZyfxObjectApply> objectApplies1 = objectApplies.stream().filter(p -> p.getGxlx().equals(1) || (StringUtils.isNotEmpty(sysUser.getDeptId()) && StringUtils.isNotEmpty(p.getHjdwid()) && sysUser.getDeptId().contains(p.getHjdwid()))).collect(Collectors.toList());
            //其它共享数据
            List<ZyfxObjectApply> objectApplies2 = objectApplies.stream().filter(apply -> !autoApprove || !objectApplies1.contains(apply)).collect(Collectors.toList());
            // The split above works as follows. An application goes to objectApplies1 when gxlx
            // equals 1, or when the user's deptId string contains hjdwid as a substring (deptId
            // "A01,B02" contains hjdwid "B02"). With autoApprove true, objectApplies2 holds the
            // remaining objects. With it false, objectApplies2 holds all of them and this block is
            // skipped. For example, three applications with one gxlx 1 produce two orders.
            if (objectApplies1.size() > 0 && autoApprove) {
                // The auto-approved group is saved as its own order and then immediately checked
                // with value 2 and a fixed note saying it passed by default, without starting a
                // flow.
                ZyfxApplyOrder order = applyService.saveAll(objectApplies1);
                response.setResult(order.getId());
                applyService.orderCheck(sysUser, null, 2, "无条件共享数据,默认通过", order.getId());
            }

            // When both groups are non-empty, this second save overwrites the result, so the
            // client receives only the flow order's id.
            if (objectApplies2.size() > 0) {
                ZyfxApplyOrder order = applyService.saveAll(objectApplies2);
                response.setResult(order.getId());
                //启动流程
                if(shareFlowService.checkFlowInfo(order.getGrouptype())) {
                    // The flow starts only when the order's group type passes checkFlowInfo.
                    // Otherwise the order stays saved with NotCheck status.
                    shareFlowService.startFlow(order.getId(),true);
                }
            }
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    // Sets the hasread value (default 1) on every approval attached to the application and saves
    // them in one batch. An application with no approvals list leaves the database unchanged and
    // still reports success.
    @ApiOperation(value = "3-设置消息为已读")
    @PostMapping(value = "setHasReadById", produces = "application/json;charset=UTF-8")
    public BaseResponse setHasReadById(HttpServletRequest request, @RequestParam("id") String id, @RequestParam(value = "hasRead", required = false, defaultValue = "1") Integer hasRead) {
        BaseResponse response = new BaseResponse();
        try {
            // This handler does not resolve the caller. A missing application makes applyInfo
            // null, and the resulting exception becomes a failure response.
            ZyfxObjectApply applyInfo = applyService.findDetailById(id);
            if (applyInfo.getApprovals() != null) {
                applyInfo.getApprovals().forEach(f -> f.setHasread(hasRead));
                zyfxObjectApprovalService.saveOrUpdateBatch(applyInfo.getApprovals());
            }
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    // Returns one application with its approvals as loaded by findDetailById. When flow is enabled
    // for its group type, it also gets audit comments, first-task details, next-node assignees and
    // current-node assignee; only this detail view gets the next-node assignees.
    @ApiOperation(value = "4-查看详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse detail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ZyfxObjectApply> response = new DataResponse<>();
        try {
            ZyfxObjectApply applyInfo = applyService.findDetailById(id);
            if (shareFlowService.checkFlowInfo(applyInfo.getGrouptype())) {
                List<GbpmTbTaskComment> comments = shareFlowService.getProcessAuditRecords(applyInfo.getId());
                applyInfo.setComments(comments);
                List<Task> tasks=shareFlowService.queryTaskListByBusinessKey(applyInfo.getId());
                // With no open task, the comments and flowEnabled are still set, but the task
                // fields and assignees stay null.
                if(tasks!=null&&!tasks.isEmpty()){
                    Task task = tasks.get(0);
                    applyInfo.setCurrentAssignee(task.getAssignee());
                    applyInfo.setCurrentTaskId(task.getId());
                    applyInfo.setCurrentTaskName(task.getName());
                    applyInfo.setTaskCreateTime(task.getCreateTime());
                    applyInfo.setProcessInstanceId(task.getProcessInstanceId());
                    List<ShareFlowService.NextNodeAssignee> nextNodeAssignees =shareFlowService.getNextNodeAssignees(task);
                    applyInfo.setNextNodeAssignees(nextNodeAssignees);
                    ShareFlowService.NextNodeAssignee currentNodeAssignee=shareFlowService.getCurrentNodeAssignees(task);
                    applyInfo.setCurrentNodeAssignee(currentNodeAssignee);
                }
                applyInfo.setFlowEnabled(true);
            }
            response.setResult(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    // Loads the order, then every application whose orderid equals the id, and attaches them as
    // its details.
    @ApiOperation(value = "4-查看详情(订单)")
    @RequestMapping(value = "/orderdetail", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse orderdetail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ZyfxApplyOrder> response = new DataResponse<>();
        try {
            // An unknown order id gives null here, and the later setDetails call throws into the
            // failure response.
            ZyfxApplyOrder applyInfo = zyfxApplyOrderService.getById(id);
            List<ZyfxObjectApply> applies = applyService.list(Wrappers.<ZyfxObjectApply>lambdaQuery().in(ZyfxObjectApply::getOrderid, id));
            // Approvals are fetched through findDetailById once per application, so one order
            // costs one extra lookup per application it contains.
            applies.forEach(p->p.setApprovals(applyService.findDetailById(p.getId()).getApprovals()));
            applyInfo.setDetails(applies);
            response.setResult(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    // Unlike the other handlers, this one has no try/catch, so exceptions from
    // applyService.download propagate to Spring's error handling. The method returns nothing to
    // the JSON response.
    @ApiOperation(value = "5-下载申请数据")
    @RequestMapping(value = "/downloadFile", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadFile(@RequestParam("applyId") String applyId) throws Exception {
        applyService.download(applyId);
    }


    // Deletes one application after an ownership check that compares the stored userid with the
    // token user's id.
    @ApiOperation(value = "6-删除申请")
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
            ZyfxObjectApply applyInfo = applyService.getById(id);
            // The ownership check runs only when the record exists. For an unknown id, removeById
            // is still called and "删除成功" is returned.
            if (applyInfo != null && !Objects.equals(applyInfo.getUserid(), sysUser.getId())) {
                return DataResponse.error("无权删除该申请");
            }
            applyService.removeById(id);
            response.setResult("删除成功");
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }


    // Deletes an order and all its applications, but only when every application in it belongs to
    // the caller.
    @ApiOperation(value = "7-删除申请(订单)")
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
            ZyfxApplyOrder zyfxApplyOrder = zyfxApplyOrderService.getById(orderId);
            List<ZyfxObjectApply> applies = applyService.list(Wrappers.<ZyfxObjectApply>lambdaQuery().in(ZyfxObjectApply::getOrderid, orderId));
            // anyMatch over an empty list is false, so an order with no applications passes the
            // check and only the order row is removed.
            if (applies.stream().anyMatch(t -> !Objects.equals(t.getUserid(), sysUser.getId()))) {
                return DataResponse.error("无权删除该订单");
            }
            // Applications are removed through deleteAllById before the order row, so the order
            // disappears only after its children are handled. An exception part way leaves the
            // order and the remaining applications in place.
            applies.forEach(t -> applyService.deleteAllById(t.getId()));
            zyfxApplyOrderService.removeById(orderId);
            response.setResult("删除成功");
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    // Builds one object detail per application in the order, each with that application's full
    // detail attached.
    @ApiOperation("8-查看订单数据")
    @RequestMapping(value = "/orderData", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse orderData(HttpServletRequest request, @RequestParam("id") String id,@RequestParam(value = "havaDataSet",defaultValue = "false", required = false) Boolean havaDataSet) {
        DataResponse<List<ZyfxObjectDetail>> response = new DataResponse<>();
        try {
            boolean isTempUrl = true;
            List<ZyfxObjectDetail> zyfxObjectDetailList = new ArrayList<>();
            List<ZyfxObjectApply> applies = applyService.list(Wrappers.<ZyfxObjectApply>lambdaQuery().in(ZyfxObjectApply::getOrderid, id));
            for (ZyfxObjectApply apply : applies) {
                // The detail is loaded for the applicant's userid, not the caller's, with
                // isTempUrl always true. havaDataSet is passed through and defaults to false when
                // omitted.
                ZyfxObjectDetail zyfxObjectDetail = zyfxObjectService.findDetailById(apply.getObjectid(), apply.getUserid(), havaDataSet, isTempUrl);
                zyfxObjectDetail.setApplies(applyService.findDetailById(apply.getId()));
                zyfxObjectDetailList.add(zyfxObjectDetail);
            }
            response.setResult(zyfxObjectDetailList);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }


    // Single-application form of orderData: looks up the application, loads its object's detail
    // for the applicant and attaches the application to it.
    @ApiOperation("8-查看申请数据")
    @RequestMapping(value = "/applyData", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse applyData(HttpServletRequest request, @RequestParam("id") String id,@RequestParam(value = "havaDataSet",defaultValue = "false", required = false) Boolean havaDataSet) {
        DataResponse<ZyfxObjectDetail> detailDataResponse = new DataResponse<>();
        try {
            boolean isTempUrl = true;
            // A missing id yields null here, and the getObjectid call then throws into the failure
            // response.
            ZyfxObjectApply applies = applyService.findDetailById(id);
            ZyfxObjectDetail detail = zyfxObjectService.findDetailById(applies.getObjectid(), applies.getUserid(), havaDataSet, isTempUrl);
            detail.setApplies(applies);
            detailDataResponse.setResult(detail);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }

    // Lists resources the caller holds, filtered by name, resource type and authorization type,
    // then pages the result in memory from PageParam.
    @ApiOperation(value = "9-我的资源")
    @RequestMapping(value = "/myResources", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse myResources(HttpServletRequest request, PageParam page,String name,Integer resourceType,Integer authorizationType) {
        RowsResponse<Map<String, Object>> response = new RowsResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            // The whole filtered list is loaded, then sliced. With size 10 and 25 items, page 3
            // gives start min(20,25)=20 and end 25, so 5 rows; page 4 gives start 25 and end 25,
            // so no rows. Page 0 gives start -10, and subList throws into the failure response.
            List<Map<String,Object>> resourcesList = zyfxObjectService.findMyResources(sysUser.getId(),name,resourceType,authorizationType);
            // 内存分页，超出末页时返回空列表
            response.setRows(resourcesList.subList(Math.min((page.getPage() - 1) * page.getSize(), resourcesList.size()),
                    page.getPage() * page.getSize() > resourcesList.size() ? resourcesList.size() : page.getPage() * page.getSize()));
            // The total is the full unpaged count, so clients can compute the page count from it.
            response.setTotal((long) resourcesList.size());
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

}
