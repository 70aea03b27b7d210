/*
 * Manages data and service access applications (applies) and the orders that group them. Paged
 * lists, detail lookups and deletes span an apply, its group-specific detail rows and its approval
 * records. Export and download statuses are derived on each read from the matching export task
 * rather than taken as stored, and the `enable` flag decides how a finished task is judged.
 * Approval runs through `check`, which grants access by group type (1 queues a data export, 2
 * issues a proxy token, 3 writes a power record) and always ends in `saveOne`. `saveOne` finds or
 * creates the parent order, saves the apply and then stamps its approvals with the apply's id.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.common.util.DownloadUtil;
import com.garralin.ns.monitor.constants.enums.AccessType;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.mapper.ProxyObjectMapper;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.monitor.service.ProxyObjectService;
import com.garralin.ns.monitor.service.ProxyTokenService;
import com.garralin.ns.sys.domain.SysPowerGj;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.SysPowerGjService;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.zyfx.constant.datacenter.EnumDataDownloadStatus;
import com.garralin.ns.zyfx.constant.datacenter.EnumDataExportStatus;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.domain.ZyfxApplyToken;
import com.garralin.ns.zyfx.domain.ZyfxDataApply;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.domain.ZyfxObjectApproval;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.dto.ZyfxApplyFilterDTO;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.mapper.ZyfxObjectApplyMapper;
import com.garralin.ns.zyfx.mapper.ZyfxObjectApprovalMapper;
import com.garralin.ns.zyfx.mapper.ZyfxObjectMapper;
import com.garralin.ns.zyfx.service.ZyfxApplyOrderService;
import com.garralin.ns.zyfx.service.ZyfxApplyTokenService;
import com.garralin.ns.zyfx.service.ZyfxDataApplyService;
import com.garralin.ns.zyfx.service.ZyfxDataExportTaskService;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;
import com.garralin.ns.zyfx.service.ZyfxObjectApprovalService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.webstore.export.constant.ExportTaskStatusEnum;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ZyfxObjectApplyServiceImpl extends ServiceImpl<ZyfxObjectApplyMapper, ZyfxObjectApply> implements ZyfxObjectApplyService {

    /**
     * When true, a FINISHED export task is judged again against the apply's params in
     * handleFinishedStatus; the placeholder default makes it false when the property is absent.
     */
    @Value("${geomark.query.enable:false}")
    private Boolean enable;
    /**
     * Chooses TokenModel.dynamicToken over TokenModel.User when check fetches a proxy token for a
     * group 2 apply; the placeholder default makes it false.
     */
    @Value("${proxy.onemap.useDynamicToken:false}")
    public Boolean useDynamicToken;

    @Resource
    ZyfxApplyTokenService zyfxApplyTokenService;
    @Resource
    ZyfxDataApplyService zyfxDataApplyService;
    @Resource
    ZyfxObjectService zyfxObjectService;
    @Resource
    ZyfxObjectMapper zyfxObjectMapper;
    @Resource
    ZyfxObjectApprovalMapper zyfxObjectApprovalMapper;
    @Autowired
    private AuthorizeTokenService authorizeTokenService;
    @Resource
    private ZyfxObjectApprovalService zyfxObjectApprovalService;
    @Resource
    private ZyfxDataExportTaskService zyfxDataExportTaskService;
    @Resource
    ZyfxApplyOrderService zyfxApplyOrderService;
    @Resource
    ProxyObjectMapper proxyObjectMapper;
    @Resource
    ProxyObjectService proxyObjectService;
    @Resource
    ProxyTokenService proxyTokenService;
    @Resource
    SysPowerGjService sysPowerGjService;

    /**
     * Builds a newest-first query from whichever filter fields are set, pages it, and then fills
     * each record on the returned page in place with its object, approvals and derived export
     * status.
     */
    @Override
    public IPage<ZyfxObjectApply> queryPageByFilter(ZyfxApplyFilterDTO dataApplyFilterDTO) throws Exception {
        LambdaQueryWrapper<ZyfxObjectApply> pageQueryWrapper = Wrappers.lambdaQuery(ZyfxObjectApply.class);
        pageQueryWrapper.orderByDesc(ZyfxObjectApply::getCreatetime);
        // A null status or -1 adds no status condition. A value EnumCheckStatus recognises filters
        // by equality, -2 means checkstatus >= 2, and any other unrecognised value adds no
        // condition.
        if (dataApplyFilterDTO.getStatus() != null && dataApplyFilterDTO.getStatus() != -1) {
            if (EnumCheckStatus.findEnumByValue(dataApplyFilterDTO.getStatus()) != null) {
                pageQueryWrapper.eq(ZyfxObjectApply::getCheckstatus, dataApplyFilterDTO.getStatus());
            } else if (dataApplyFilterDTO.getStatus() == -2) {
                pageQueryWrapper.ge(ZyfxObjectApply::getCheckstatus, 2);
            }
        }
        // Name is a LIKE match on objectname; an empty string is skipped, as it is for userId.
        if (StrUtil.isNotEmpty(dataApplyFilterDTO.getName())) {
            pageQueryWrapper.like(ZyfxObjectApply::getObjectname, dataApplyFilterDTO.getName());
        }
        if (StrUtil.isNotEmpty(dataApplyFilterDTO.getUserId())) {
            pageQueryWrapper.eq(ZyfxObjectApply::getUserid, dataApplyFilterDTO.getUserId());
        }
        // An apply type of -1 or lower disables this filter, so -1 acts as "all types".
        if (dataApplyFilterDTO.getApplyType() > -1) {
            pageQueryWrapper.eq(ZyfxObjectApply::getDataApplyType, dataApplyFilterDTO.getApplyType());
        }
        // Begin and end times are both inclusive bounds on createtime, and either may be given
        // alone.
        if (dataApplyFilterDTO.getBeginTime() != null) {
            pageQueryWrapper.ge(ZyfxObjectApply::getCreatetime, dataApplyFilterDTO.getBeginTime());
        }
        if (dataApplyFilterDTO.getEndTime() != null) {
            pageQueryWrapper.le(ZyfxObjectApply::getCreatetime, dataApplyFilterDTO.getEndTime());
        }
        // A grouptype of null or 0 means all groups.
        if (dataApplyFilterDTO.getGrouptype() != null&&dataApplyFilterDTO.getGrouptype()!=0) {
            pageQueryWrapper.eq(ZyfxObjectApply::getGrouptype, dataApplyFilterDTO.getGrouptype());
        }

        Page<ZyfxObjectApply> resultPage = new Page<>(dataApplyFilterDTO.getPage(), dataApplyFilterDTO.getSize());
        IPage<ZyfxObjectApply> result = page(resultPage, pageQueryWrapper);
        List<ZyfxObjectApply> listResults = result.getRecords();
        // Enrichment must run on the page's own record list, because the returned IPage hands
        // those same objects to the caller.
        wrapperDatailInfoAndApproval(listResults);
        // Statuses are recomputed from export tasks here, so whatever export status is stored on
        // the row is replaced for this response.
        resetExportStatus(listResults);
        return result;
    }

    /**
     * Applies the same status, name, user, time and group filter rules as queryPageByFilter, but
     * to orders, and with no apply-type filter.
     */
    @Override
    public IPage<ZyfxApplyOrder> queryOrderPageByFilter(ZyfxApplyFilterDTO dataApplyFilterDTO) throws Exception {
        LambdaQueryWrapper<ZyfxApplyOrder> pageQueryWrapper = Wrappers.lambdaQuery(ZyfxApplyOrder.class);
        pageQueryWrapper.orderByDesc(ZyfxApplyOrder::getCreatetime);
        if (dataApplyFilterDTO.getStatus() != null && dataApplyFilterDTO.getStatus() != -1) {
            if (EnumCheckStatus.findEnumByValue(dataApplyFilterDTO.getStatus()) != null) {
                pageQueryWrapper.eq(ZyfxApplyOrder::getStatus, dataApplyFilterDTO.getStatus());
            } else if (dataApplyFilterDTO.getStatus() == -2) {
                pageQueryWrapper.ge(ZyfxApplyOrder::getStatus, 2);
            }
        }
        if (StrUtil.isNotEmpty(dataApplyFilterDTO.getName())) {
            pageQueryWrapper.like(ZyfxApplyOrder::getName, dataApplyFilterDTO.getName());
        }
        if (StrUtil.isNotEmpty(dataApplyFilterDTO.getUserId())) {
            pageQueryWrapper.eq(ZyfxApplyOrder::getUserid, dataApplyFilterDTO.getUserId());
        }
        if (dataApplyFilterDTO.getBeginTime() != null) {
            pageQueryWrapper.ge(ZyfxApplyOrder::getCreatetime, dataApplyFilterDTO.getBeginTime());
        }
        if (dataApplyFilterDTO.getEndTime() != null) {
            pageQueryWrapper.le(ZyfxApplyOrder::getCreatetime, dataApplyFilterDTO.getEndTime());
        }
        if (dataApplyFilterDTO.getGrouptype() != null&&dataApplyFilterDTO.getGrouptype()!=0) {
            pageQueryWrapper.eq(ZyfxApplyOrder::getGrouptype, dataApplyFilterDTO.getGrouptype());
        }

        Page<ZyfxApplyOrder> resultPage = new Page<>(dataApplyFilterDTO.getPage(), dataApplyFilterDTO.getSize());
        IPage<ZyfxApplyOrder> result = zyfxApplyOrderService.page(resultPage, pageQueryWrapper);
        // Aggregated export status is computed only when listing data orders (grouptype 1) with
        // status 2 or -2; all other order pages come back without it.
        if (dataApplyFilterDTO.getGrouptype() != null && dataApplyFilterDTO.getGrouptype() == 1&&dataApplyFilterDTO.getStatus() != null&&(dataApplyFilterDTO.getStatus().equals(-2)||dataApplyFilterDTO.getStatus().equals(2))) {
            result.getRecords().forEach(p -> {
                // Starts at 3 and is held in an AtomicReference so the lambda below can change it.
                // An order with no applies keeps 3.
                AtomicReference<Integer> dataExprotStatus = new AtomicReference<>(3);
                // Each apply in the order gets its derived export status before the fold, so the
                // fold uses task-based values and not stored ones.
                List<ZyfxObjectApply> applies = this.list(Wrappers.lambdaQuery(ZyfxObjectApply.class).in(ZyfxObjectApply::getOrderid, p.getId()));
                this.resetExportStatus(applies);
                // 汇总订单下各申请的导出状态
                applies.forEach(a -> {
                    // Fold rule: once 2 is seen it sticks. It stays 3 only while every apply so
                    // far is 3. Otherwise the current apply decides, giving 1 if it is 1 and else
                    // 0. Trace [3,1,3]: 3, then 1, then the third step is not 3&&3 and not 1, so
                    // the result is 0. Trace [1,2] gives 2.
                    if (dataExprotStatus.get().equals(2) || a.getDataExprotStatus().equals(2)) {
                        dataExprotStatus.set(2);
                    } else if (dataExprotStatus.get().equals(3) && a.getDataExprotStatus().equals(3)) {
                        dataExprotStatus.set(3);
                    } else if (a.getDataExprotStatus().equals(1)) {
                        dataExprotStatus.set(1);
                    } else {
                        dataExprotStatus.set(0);
                    }
                });
                p.setDataExprotStatus(dataExprotStatus.get());
            });
        }
        return result;
    }

    /**
     * 重置为系统状态值
     *
     * @param shareDataApplyInfos 申请记录列表
     */
    private void resetExportStatus(List<ZyfxObjectApply> shareDataApplyInfos) {
        // Returning early on null or empty input avoids running the task lookup with an empty id
        // list.
        if (shareDataApplyInfos == null || shareDataApplyInfos.size() == 0) {
            return;
        }
        List<String> applyIds = shareDataApplyInfos.stream().map(f -> f.getId()).collect(Collectors.toList());
        List<ZyfxDataExportTask> dataExportTasks = zyfxDataExportTaskService.listByApplyIds(applyIds);

        for (ZyfxObjectApply applyInfo : shareDataApplyInfos) {
            // Each apply scans the whole task list. If one apply has several tasks, findAny may
            // return any of them.
            ZyfxDataExportTask exportTask = dataExportTasks.stream().filter(f -> f.getApplyId().equals(applyInfo.getId())).findAny().orElse(null);

            // No task at all means the apply was never exported, so it is marked not exported and
            // not downloadable.
            if (exportTask == null) {
                applyInfo.setDataExprotStatus(EnumDataExportStatus.NotExport.value);
                applyInfo.setDownloadstatus(EnumDataDownloadStatus.UnDownload.value);
                continue;
            }

            ExportTaskStatusEnum statusEnum = ExportTaskStatusEnum.getByValue(exportTask.getExportStatus());
            switch (statusEnum) {
                // Initialized and processing tasks both show as exporting, with download blocked
                // until the task finishes.
                case INITIALIZED:
                case PROCESSING:
                    applyInfo.setDataExprotStatus(EnumDataExportStatus.Exproting.value);
                    applyInfo.setDownloadstatus(EnumDataDownloadStatus.ErrorDownload.value);
                    break;
                case FINISHED:
                    // Boolean.TRUE.equals keeps a null flag on the plain path, where any finished
                    // task counts as succeeded.
                    if (Boolean.TRUE.equals(enable)) {
                        // 统一处理完成状态的所有逻辑
                        handleFinishedStatus(applyInfo, exportTask);
                    } else {
                        applyInfo.setDataExprotStatus(EnumDataExportStatus.Succeed.value);
                        applyInfo.setDownloadstatus(EnumDataDownloadStatus.Download.value);
                    }
                    break;
                case PAUSED:
                    applyInfo.setDataExprotStatus(EnumDataExportStatus.Paused.value);
                    applyInfo.setDownloadstatus(EnumDataDownloadStatus.ErrorDownload.value);
                    break;
                // Any other task status leaves the apply's statuses exactly as they were loaded.
                default:
                    break;
            }
        }
    }

    /**
     * 处理ExportTaskStatusEnum.FINISHED状态的所有逻辑
     */
    private void handleFinishedStatus(ZyfxObjectApply applyInfo, ZyfxDataExportTask exportTask) {
        // 首先检查导出任务是否成功
        if (!exportTask.getSucceed()) {
            applyInfo.setDataExprotStatus(EnumDataExportStatus.Failed.value);
            applyInfo.setDownloadstatus(EnumDataDownloadStatus.ErrorDownload.value);
            log.debug("[导出任务失败] applyId:{" + applyInfo.getId() + "}，taskId:{" + exportTask.getId() + "}");
            return;
        }

        // Every branch of the try and the catch assigns both variables, so they are definitely set
        // before the setters at the end.
        Integer exportStatus;
        Integer downloadStatus;
        boolean isEncryptionWatermarkOpen = false;
        String params = applyInfo.getParams();

        try {
            // 检查params是否为空
            if (StrUtil.isNotBlank(params)) {
                // Malformed params make fastjson throw JSONException, which the catch turns into
                // Failed.
                JSONObject paramsJson = JSONObject.parseObject(params);

                // 检查加密(dataEncryption)和水印(dataWatermark)是否开启
                boolean dataEncryption = paramsJson.getBooleanValue("dataEncryption");
                boolean dataWatermark = paramsJson.getBooleanValue("dataWatermark");
                isEncryptionWatermarkOpen = dataEncryption || dataWatermark;

                if (isEncryptionWatermarkOpen) {
                    // 如果加密或水印开启，检查EncryptionWatermarkStatus字段
                    if (paramsJson.containsKey("EncryptionWatermarkStatus")) {
                        boolean encryptionWatermarkStatus = paramsJson.getBooleanValue("EncryptionWatermarkStatus");
                        if (encryptionWatermarkStatus) {
                            exportStatus = EnumDataExportStatus.Succeed.value;
                            downloadStatus = EnumDataDownloadStatus.Download.value;
                            log.debug("[导出完成] applyId:{" + applyInfo.getId() + "}，加密水印状态完成");
                        } else {
                            exportStatus = EnumDataExportStatus.Failed.value;
                            downloadStatus = EnumDataDownloadStatus.ErrorDownload.value;
                            log.warn("[导出失败] applyId:{" + applyInfo.getId() + "}，加密水印状态为false");
                        }
                    } else {
                        // 如果params中没有EncryptionWatermarkStatus字段，进入Exporting状态
                        exportStatus = EnumDataExportStatus.Exproting.value;
                        downloadStatus = EnumDataDownloadStatus.ErrorDownload.value;
                        log.warn("[正在导出] applyId:{" + applyInfo.getId() + "}，开启加密/水印但缺失EncryptionWatermarkStatus字段");
                    }
                } else {
                    // 如果加密和水印都未开启，进入Succeed状态
                    exportStatus = EnumDataExportStatus.Succeed.value;
                    downloadStatus = EnumDataDownloadStatus.Download.value;
                }
            } else {
                // 如果params为空，进入Succeed状态
                exportStatus = EnumDataExportStatus.Succeed.value;
                downloadStatus = EnumDataDownloadStatus.Download.value;
            }
        } catch (JSONException e) {
            // 如果解析过程中出现错误，打印日志并进入Failed状态
            exportStatus = EnumDataExportStatus.Failed.value;
            downloadStatus = EnumDataDownloadStatus .ErrorDownload.value;
            log.error("[解析失败] applyId:{" + applyInfo.getId() + "}，params解析异常", e);
        }
        applyInfo.setDataExprotStatus(exportStatus);
        applyInfo.setDownloadstatus(downloadStatus);
    }


    /**
     * Returns null when no apply has this id. Otherwise attaches the group-specific detail and the
     * approvals, and derives export status only for group 1.
     */
    @Override
    public ZyfxObjectApply findDetailById(String applyId) {
        ZyfxObjectApply shareServiceApplyInfo = this.getById(applyId);
        if (shareServiceApplyInfo == null) {
            return null;
        }
        // Group 1 applies get their first data-apply row and a task-based export status. Every
        // other group gets its first token row and keeps its stored export status.
        if (shareServiceApplyInfo.getGrouptype() == 1) {
            List<ZyfxDataApply> zyfxDataApplies = zyfxDataApplyService.list(Wrappers.lambdaQuery(ZyfxDataApply.class).in(ZyfxDataApply::getApplyid, applyId));
            if (zyfxDataApplies != null && zyfxDataApplies.size() > 0) {
                shareServiceApplyInfo.setDataDetail(zyfxDataApplies.get(0));
            }
            // The single apply is wrapped in a one-element list (an anonymous ArrayList subclass)
            // because resetExportStatus works on lists.
            resetExportStatus(new ArrayList<ZyfxObjectApply>() {
                {
                    add(shareServiceApplyInfo);
                }
            });
        } else {
            List<ZyfxApplyToken> tokens = zyfxApplyTokenService.list(Wrappers.lambdaQuery(ZyfxApplyToken.class).in(ZyfxApplyToken::getApplyid, applyId));
            if (tokens != null && tokens.size() > 0) {
                shareServiceApplyInfo.setServiceDetail(tokens.get(0));
            }
        }
        // Approvals link to an apply through their objectid field, which holds the apply's id, not
        // the shared object's id.
        List<ZyfxObjectApproval> zyfxObjectApprovalList=zyfxObjectApprovalService.list(Wrappers.lambdaQuery(ZyfxObjectApproval.class).in(ZyfxObjectApproval::getObjectid, applyId));
        zyfxObjectApprovalList.forEach(p->{
         // The same proxy query by applyId runs once per approval, and the first proxy row's
         // frequency, expiry and IP scope are copied onto every approval.
         List<ProxyObject> proxyObjectlList=proxyObjectMapper.selectList(Wrappers.lambdaQuery(ProxyObject.class).in(ProxyObject::getApplyid, applyId));
         if(proxyObjectlList.size()>0){
             p.setFrequency(proxyObjectlList.get(0).getFrequency());
             p.setExpiretime(proxyObjectlList.get(0).getExpiretime());
             p.setIpScope(proxyObjectlList.get(0).getIpscope());
         }
        });
        shareServiceApplyInfo.setApprovals(zyfxObjectApprovalList);
        return shareServiceApplyInfo;
    }

    /**
     * Loads the order and attaches every apply whose orderid matches, without the enrichment that
     * list queries apply.
     */
    @Override
    public ZyfxApplyOrder findOrderDetailById(String orderid) {
        ZyfxApplyOrder zyfxApplyOrder = zyfxApplyOrderService.getById(orderid);
        List<ZyfxObjectApply> applies = this.list(Wrappers.lambdaQuery(ZyfxObjectApply.class).in(ZyfxObjectApply::getOrderid, orderid));
        zyfxApplyOrder.setDetails(applies);
        return zyfxApplyOrder;
    }

    /**
     * Removes the group-specific rows (data-apply rows for group 1, token rows for the rest), then
     * the apply, then its approvals, and returns true in every case that reaches the end.
     */
    @Override
    public boolean deleteAllById(String applyId) {
        ZyfxObjectApply shareServiceApplyInfo = this.getById(applyId);
        if (shareServiceApplyInfo.getGrouptype() == 1) {
            List<ZyfxDataApply> zyfxDataApplies = zyfxDataApplyService.list(Wrappers.lambdaQuery(ZyfxDataApply.class).in(ZyfxDataApply::getApplyid, applyId));
            if (zyfxDataApplies != null && zyfxDataApplies.size() > 0) {
                zyfxDataApplyService.removeBatchByIds(zyfxDataApplies);
            }
        } else {
            List<ZyfxApplyToken> tokens = zyfxApplyTokenService.list(Wrappers.lambdaQuery(ZyfxApplyToken.class).in(ZyfxApplyToken::getApplyid, applyId));
            if (tokens != null && tokens.size() > 0) {
                zyfxApplyTokenService.removeBatchByIds(tokens);
            }
        }

        // The apply is re-listed by id so it can be deleted through the same batch-remove call as
        // its child rows.
        List<ZyfxObjectApply> applies = this.list(Wrappers.lambdaQuery(ZyfxObjectApply.class).in(ZyfxObjectApply::getId, applyId));
        if (applies != null && applies.size() > 0) {
            this.removeBatchByIds(applies);
        }
        List<ZyfxObjectApproval> approvals = zyfxObjectApprovalService.list(Wrappers.lambdaQuery(ZyfxObjectApproval.class).in(ZyfxObjectApproval::getObjectid, applyId));
        if (approvals != null && approvals.size() > 0) {
            zyfxObjectApprovalService.removeBatchByIds(approvals);
        }
        return true;
    }

    /**
     * Ensures the apply belongs to an order, saves the apply, and then saves its approvals linked
     * to it.
     */
    @Override
    public void saveOne(ZyfxObjectApply shareDataApplyInfo) {
        ZyfxApplyOrder order = zyfxApplyOrderService.getById(shareDataApplyInfo.getOrderid());
        // A missing order, including one whose orderid is null, creates a new order named after
        // this apply. Its code is today's date as yyyyMMdd, so orders created on the same day
        // share a code.
        if (order == null) {
            order = new ZyfxApplyOrder();
            order.setUsername(shareDataApplyInfo.getUsername());
            order.setUserid(shareDataApplyInfo.getUserid());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String code = dateFormat.format(new Date());
            order.setCode(code);
            order.setCreatetime(LocalDateTime.now());
            order.setGrouptype(shareDataApplyInfo.getGrouptype());
            order.setName(shareDataApplyInfo.getObjectname());
            order.setStatus(EnumCheckStatus.NotCheck.value);
            // The new order is saved before its id is copied onto the apply, because the apply's
            // orderid must point at a persisted order.
            zyfxApplyOrderService.save(order);
            shareDataApplyInfo.setOrderid(order.getId());
        } else {
            order.setStatus(shareDataApplyInfo.getCheckstatus());
        }
        // The apply is saved before its approvals, because each approval's objectid is set from
        // the apply's id.
        this.saveOrUpdate(shareDataApplyInfo);
        if (shareDataApplyInfo.getApprovals() != null) {
            shareDataApplyInfo.getApprovals().forEach(f -> {
                f.setObjectid(shareDataApplyInfo.getId());
                // Approvals store check status as a string; concatenating with "" turns a null
                // status into the text "null".
                f.setCheckstatus(shareDataApplyInfo.getCheckstatus() + "");
            });
            zyfxObjectApprovalService.saveOrUpdateBatch(shareDataApplyInfo.getApprovals());
        }
    }

    /**
     * Saves a batch of applies under one order, taking the order id, user and group from the first
     * element. Null or empty input returns null and saves nothing.
     */
    @Override
    public ZyfxApplyOrder saveAll(List<ZyfxObjectApply> shareDataApplyInfo) {
        if (shareDataApplyInfo == null || shareDataApplyInfo.size() == 0) {
            return null;
        }
        ZyfxApplyOrder order = zyfxApplyOrderService.getById(shareDataApplyInfo.get(0).getOrderid());
        if (order == null) {
            order = new ZyfxApplyOrder();
            order.setUsername(shareDataApplyInfo.get(0).getUsername());
            order.setUserid(shareDataApplyInfo.get(0).getUserid());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String code = dateFormat.format(new Date());
            order.setCode(code);
            order.setCreatetime(LocalDateTime.now());
            order.setGrouptype(shareDataApplyInfo.get(0).getGrouptype());
            // The new order's name joins all object names with commas. Over 20 characters it keeps
            // the first 19 and appends "...": for example "roads,rivers,buildings" becomes
            // "roads,rivers,buildi...". A name of exactly 20 characters is kept whole.
            List<String> objectNames = shareDataApplyInfo.stream().map(i -> i.getObjectname()).collect(Collectors.toList());
            String name = String.join(",", objectNames);
            if (name.length() > 20) {
                order.setName(name.substring(0, 19) + "...");
            } else {
                order.setName(name);
            }
            order.setStatus(EnumCheckStatus.NotCheck.value);
        } else {
            // For an existing order, the status comes from the first apply's checkstatus and is
            // persisted by the saveOrUpdate below.
            order.setStatus(shareDataApplyInfo.get(0).getCheckstatus());
        }
        // The order is saved before its id is read, so that a newly created order has an id to
        // copy onto every apply.
        zyfxApplyOrderService.saveOrUpdate(order);
        String orderId = order.getId();
        shareDataApplyInfo.forEach(f -> f.setOrderid(orderId));
        this.saveOrUpdateBatch(shareDataApplyInfo);
        return order;
    }

    /**
     * A Reject decision only saves the apply. Any other decision first grants access by group type
     * and then saves, so the grant is created before the apply and its approvals are persisted.
     */
    @Override
    public void check(ZyfxObjectApply shareDataApplyInfo, ProxyObjectLimit proxyObjectLimit) throws Exception {
        if (EnumCheckStatus.getEnumByValue(shareDataApplyInfo.getCheckstatus()).equals(EnumCheckStatus.Reject)) {
            this.saveOne(shareDataApplyInfo);
        } else {
            // Object detail is loaded by the apply's objectid; what the two false flags do is not
            // determined here.
            ZyfxObjectDetail detail = zyfxObjectService.findDetailById(shareDataApplyInfo.getObjectid(), false, false);
            if (shareDataApplyInfo.getGrouptype() == 1) {
                // For group 1 the detail must be a ZyfxDataset, or this cast throws
                // ClassCastException.
                ZyfxDataset zyfxDataset= (ZyfxDataset) (detail.getDetail());
                // An export task is queued only when the dataset has a data id. A dataset without
                // one is still approved and saved.
                if(!StringUtils.isEmpty(zyfxDataset.getDataid())){
                    zyfxDataExportTaskService.addTask(shareDataApplyInfo);
                }
                this.saveOne(shareDataApplyInfo);
            } else if (shareDataApplyInfo.getGrouptype() == 2) {
                // The token is issued for the applying user, not the reviewer, using the token
                // model chosen by useDynamicToken.
                String token = proxyTokenService.fetchToken(shareDataApplyInfo.getUserid(), shareDataApplyInfo.getUsername(), useDynamicToken ? TokenModel.dynamicToken : TokenModel.User, true);
                ProxyObject proxyObject = new ProxyObject();
                proxyObject.setToken(token);
                proxyObject.setApplyid(shareDataApplyInfo.getId());
                proxyObject.setServiceid(detail.getBase().getId());
                proxyObject.setServicename(detail.getBase().getName());
                proxyObject.setServicetype(detail.getBase().getGs());
                // The apply's own expiry is the default and is replaced by the limit's expiry when
                // a limit is supplied.
                proxyObject.setExpiretime(shareDataApplyInfo.getExpiretime());
                proxyObject.setAuthtype(AccessType.USER.value);
                proxyObject.setAuthway(1);
                // A null limit leaves frequency, IP scope and region limit unset on the proxy
                // object.
                if(proxyObjectLimit!=null){
                    proxyObject.setFrequency(proxyObjectLimit.getFrequency());
                    proxyObject.setIpscope(proxyObjectLimit.getIpScope());
                    proxyObject.setXzqlimit(proxyObjectLimit.getXzqlimit());
                    proxyObject.setExpiretime(proxyObjectLimit.getExpiretime());
                }
               // Proxy params always carry sourceName and sourceGroupType, and sourceStyle is
               // added only when styles are found below.
               HashMap<String, Object> map=new HashMap<String, Object>(){{
                   put("sourceName",detail.getBase().getName());
                   put("sourceGroupType",detail.getBase().getGs());
               }};
                // Gson checks that inputparams is a JSON object before fastjson parses it, so
                // array or primitive inputparams skip the style lookup.
                if(StrUtil.isNotEmpty(((ZyfxServiceset) detail.getDetail()).getInputparams())&&JsonParser.parseString(((ZyfxServiceset) detail.getDetail()).getInputparams()).isJsonObject()){
                    JSONObject objectInfo = JSON.parseObject(((ZyfxServiceset) detail.getDetail()).getInputparams());
                    if(objectInfo.containsKey("styles")){
                        JSONArray jsonArray = objectInfo.getJSONArray("styles");
                        // Style ids are joined with commas in array order; for example
                        // [{"styleId":"a"},{"styleId":"b"}] gives "a,b". A present but empty or
                        // null styles array stores an empty string.
                        String styleIds="";
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                if(i==0){
                                    styleIds = jsonArray.getJSONObject(i).getString("styleId");
                                }else{
                                    styleIds = styleIds + "," + jsonArray.getJSONObject(i).getString("styleId");
                                }
                            }
                        }
                        map.put("sourceStyle", styleIds);
                    }
                }
                proxyObject.setParams(JSON.toJSONString(map));
                proxyObjectService.saveOneProxyObject(1, proxyObject);
                // The token row is attached to the apply as its service detail, the same row
                // findDetailById later reads back for non-data groups.
                ZyfxApplyToken zyfxApplyToken = new ZyfxApplyToken();
                zyfxApplyToken.setApplyid(shareDataApplyInfo.getId());
                zyfxApplyToken.setCreatetime(LocalDateTime.now());
                zyfxApplyToken.setToken(token);
                shareDataApplyInfo.setServiceDetail(zyfxApplyToken);
                this.saveOne(shareDataApplyInfo);
            } else if (shareDataApplyInfo.getGrouptype() == 3) {
                // For group 3 the grant is a power record of mandate type 1 tying the object to
                // the applying user, with relation type "user".
                SysPowerGj sysPowerGj = new SysPowerGj();
                sysPowerGj.setMandateId(detail.getBase().getId());
                sysPowerGj.setMandateName(detail.getBase().getName());
                sysPowerGj.setMandateType(1);
                sysPowerGj.setRelationType("user");
                sysPowerGj.setRelationId(shareDataApplyInfo.getUserid());
                sysPowerGjService.saveOrUpdate(sysPowerGj);
                this.saveOne(shareDataApplyInfo);
            } else {
                this.saveOne(shareDataApplyInfo);
            }
        }
    }

    /**
     * Reloads the apply through findDetailById, which derives export status for group 1 applies,
     * and queues a new export task for it.
     */
    @Override
    public void reExport(String applyId) {
        ZyfxObjectApply zyfxObjectApply = findDetailById(applyId);
        zyfxDataExportTaskService.addTask(zyfxObjectApply);
    }

    /**
     * Checks run in order: the apply exists, it is Pass, and its export status is Succeed, each
     * failing with a RuntimeException. For group 1 applies that export status is the one derived
     * from the export task by findDetailById.
     */
    @Override
    public void download(String applyId) {
        ZyfxObjectApply applyInfo = this.findDetailById(applyId);
        if (applyInfo == null) {
            throw new RuntimeException("申请记录不存在！");
        }
        if (!applyInfo.getCheckstatus().equals(EnumCheckStatus.Pass.value)) {
            throw new RuntimeException("申请未通过,禁止下载！");
        }
        if (!applyInfo.getDataExprotStatus().equals(EnumDataExportStatus.Succeed.value)) {
            throw new RuntimeException("数据尚未准备好，请稍后！");
        }
        List<ZyfxDataExportTask> dataExportTasks = zyfxDataExportTaskService.listByApplyIds(new ArrayList<String>() {
            {
                add(applyId);
            }
        });
        // The first task returned for the apply is the one whose file is zipped.
        ZyfxDataExportTask dataExportTask = dataExportTasks.get(0);
        File targetFile = new File(dataExportTasks.get(0).getExportPath());
        // Writing the apply back persists the statuses that were derived during findDetailById.
        this.updateById(applyInfo);
        // The single export file is passed to DownloadUtil.downloadZipFile with the file's parent
        // directory and the task name plus ".zip".
        DownloadUtil.downloadZipFile(new ArrayList<File>() {
            {
                add(targetFile);
            }
        }, targetFile.getParent(), dataExportTask.getTaskName() + ".zip");
    }

    /**
     * Attaches each apply's shared object and approvals using two batch queries instead of per-row
     * lookups. An empty list skips both queries.
     */
    private void wrapperDatailInfoAndApproval(List<ZyfxObjectApply> listResults) throws Exception {
        if (listResults.size() > 0) {
            List<ZyfxObject> zyfxObjects = new ArrayList<ZyfxObject>();
            List<ZyfxObjectApproval> zyfxObjectApprovals = new ArrayList<ZyfxObjectApproval>();
            List<String> objectIds = listResults.stream().map(i -> i.getObjectid()).collect(Collectors.toList());
            List<String> ids = listResults.stream().map(i -> i.getId()).collect(Collectors.toList());
            LambdaQueryWrapper<ZyfxObject> subQueryWrapper1 = Wrappers.lambdaQuery();
            subQueryWrapper1.in(ZyfxObject::getId, objectIds);
            zyfxObjects = zyfxObjectMapper.selectList(subQueryWrapper1);
            LambdaQueryWrapper<ZyfxObjectApproval> subQueryWrapper2 = Wrappers.lambdaQuery();
            subQueryWrapper2.in(ZyfxObjectApproval::getObjectid, ids);
            zyfxObjectApprovals = zyfxObjectApprovalMapper.selectList(subQueryWrapper2);
            for (ZyfxObjectApply zyfxObjectApply : listResults) {
                // Each apply takes the first object whose id equals its objectid. Both grouptype
                // branches set it the same way.
                List<ZyfxObject> zyfxObjects1 = zyfxObjects.stream().filter(i -> i.getId().equals(zyfxObjectApply.getObjectid())).collect(Collectors.toList());
                if (zyfxObjects1 != null && zyfxObjects1.size() > 0) {
                    if (zyfxObjectApply.getGrouptype() == 1) {
                        zyfxObjectApply.setOriginalDataInfo(zyfxObjects1.get(0));
                    } else {
                        zyfxObjectApply.setOriginalDataInfo(zyfxObjects1.get(0));
                    }
                }
                // Approvals are matched on their objectid equalling the apply's id, the same link
                // findDetailById uses.
                List<ZyfxObjectApproval> zyfxObjectApprovals1 = zyfxObjectApprovals.stream().filter(i -> i.getObjectid().equals(zyfxObjectApply.getId())).collect(Collectors.toList());
                zyfxObjectApply.setApprovals(zyfxObjectApprovals1);
            }
        }
    }

    /**
     * Applies one review decision to every apply in the order. Each apply gets the new status, and
     * an approval from the reviewer is built if it has none. Each then goes through check, and the
     * order's status is written last.
     */
    @Override
    public List<ZyfxObjectApply> orderCheck(SysUserDTO sysUser, ProxyObjectLimit proxyObjectLimit, Integer checkstatus, String comment, String orderid) throws Exception {
        // Applies are loaded directly by orderid, and approvals come only from whatever this load
        // populates, which is why an apply with none gets a fresh one here.
        List<ZyfxObjectApply> applies = list(Wrappers.lambdaQuery(ZyfxObjectApply.class).in(ZyfxObjectApply::getOrderid, orderid));
        ZyfxApplyOrder zyfxApplyOrder = zyfxApplyOrderService.getById(orderid);
        zyfxApplyOrder.setStatus(checkstatus);
        for (ZyfxObjectApply zyfxObjectApply : applies) {
            zyfxObjectApply.setCheckstatus(checkstatus);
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
                zyfxObjectApply.setApprovals(new ArrayList<ZyfxObjectApproval>() {{
                    add(zyfxObjectApproval);
                }});
            }
            // check calls saveOne, which looks up the order separately, so the order status is
            // written from this method's own copy by updateById after the loop.
            check(zyfxObjectApply, proxyObjectLimit);
        }
        zyfxApplyOrderService.updateById(zyfxApplyOrder);
        return applies;
    }
}
