/*
 * Handles data-push service applications: paging, creating, reading and updating them, and
 * streaming the extracted data file to a permitted user. insertOne saves the application, a check
 * record already marked as passed and the applicant users in one transaction, then stores any
 * extraction request and starts its task. Reads go through convertTo, which copies an application
 * into a RestDataServiceApply and attaches its extraction info and, when that has a task id, the
 * Task. getDownloadFileStream relies on that enriched object to check users, expiry, requested
 * tables and task status before asking the scheduler for the file.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.constant.EnumDataExtractionUrl;
import com.garralin.ns.share.entity.DataTree;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestDataServiceApply;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.ShareServiceUser;
import com.garralin.ns.share.mapper.DataTreeMapper;
import com.garralin.ns.share.mapper.RestServiceApplyMapper;
import com.garralin.ns.share.service.IRestServiceApplyService;
import com.garralin.ns.share.service.ShareServiceUserService;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestDataPushApplyServiceImpl extends ServiceImpl<RestServiceApplyMapper, RestServiceApply> implements IRestServiceApplyService {

    @Resource
    private UnityDataExtractServiceImpl unityDataExtractService;

    @Resource
    private TaskService taskService;

    @Resource
    private RestServiceApplyServiceImpl restServiceApplyService;

    @Resource
    private UnityServiceCheckServiceImpl unityServiceCheckService;

    @Resource
    private ShareServiceUserService shareServiceUserService;

    @Resource
    private DataTreeMapper dataTreeMapper;

    @Override
    public IPage<RestServiceApplyInfo> searchPage(RestServiceApplyQueryParams params) {
        // Page number and row count are unboxed with intValue, so a null page or rows in the
        // params throws NullPointerException.
        Page<RestServiceApply> dataServicePage = new Page<>(params.getPage().intValue(), params.getRows().intValue());
        IPage<RestServiceApply> result = this.baseMapper.searchPage(dataServicePage, params);
        // Each record on the page is enriched one by one, which costs an extraction lookup per row
        // plus a task lookup where a task id exists.
        return this.convertTo(result);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceApplyInfo applyInfo) {
        // 处理申请信息
        RestDataServiceApply restDataServiceApply = (RestDataServiceApply) applyInfo;
        // The cast above throws ClassCastException unless the caller passes a
        // RestDataServiceApply, and the check record must not be null because its end time is
        // copied onto the application.
        RestServiceCheck restServiceCheck = applyInfo.getRestServiceCheck();
        restDataServiceApply.setCreateTime(new Date());
        restDataServiceApply.setServiceEndTime(restServiceCheck.getServiceEndTime());
        // save fills in the generated id, which the check record, users and extraction info all
        // read afterwards, so these steps must stay in this order.
        save(restDataServiceApply);
        // 处理审核信息
        restServiceCheck.setApplyId(restDataServiceApply.getId());
        restServiceCheck.setType(applyInfo.getType());
        // The check record shares the application's id as well as storing it as applyId, and its
        // status is set straight to Pass, so no separate review step follows for these
        // applications.
        restServiceCheck.setId(restDataServiceApply.getId());
        restServiceCheck.setCheckStatus(EnumCheckStatus.Pass.value);
        unityServiceCheckService.insertOne(restServiceCheck);
        //处理申请用户
        List<ShareServiceUser> shareServiceUserList = applyInfo.getShareServiceUserList();
        // applyInfo and restDataServiceApply are the same object after the cast, so getId returns
        // the id just generated by save; a null user list throws here.
        shareServiceUserList.forEach(shareServiceUser -> shareServiceUser.setApplyId(applyInfo.getId()));
        shareServiceUserService.saveBatch(shareServiceUserList);

        RestDataExtractInfo restDataExtractInfo = restDataServiceApply.getExtractInfo();
        if (restDataExtractInfo != null) {
            restDataExtractInfo.setApplyId(applyInfo.getId());
            this.unityDataExtractService.insertOne(restDataExtractInfo);
            // createAndStartTask declares a checked exception that insertOne cannot rethrow;
            // wrapping it keeps the failure propagating, so the transaction rolls back the
            // application, check, user and extraction rows.
            try {
                this.unityDataExtractService.createAndStartTask(applyInfo.getId());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return true;

    }

    @Override
    public RestServiceApplyInfo getOneById(String id) {
        // Loads the application through the general apply service and enriches it; a missing id
        // yields null.
        return convertTo(this.restServiceApplyService.getOneById(id));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean updateOne(RestServiceApplyInfo applyInfo) {
        RestDataServiceApply temp = new RestDataServiceApply();
        BeanUtil.copyProperties(applyInfo, temp);
        // Only the application row is written; the check, user and extraction records are left as
        // they are.
        return updateById(temp);
    }

    @Override
    public InputStream getDownloadFileStream(String id, String userId, String mode) throws Exception {
        // 判断下载权限
        RestServiceApplyInfo restServiceApplyInfo = getOneById(id);
        RestDataServiceApply dataServiceApply = (RestDataServiceApply) restServiceApplyInfo;
        // Mode "check" skips the user and expiry checks, while the data and task checks below
        // still apply.
        if (!"check".equals(mode)) {
            List<ShareServiceUser> shareServiceUserList = dataServiceApply.getShareServiceUserList();
            if (shareServiceUserList.isEmpty() || shareServiceUserList.stream().noneMatch(shareServiceUser -> shareServiceUser.getUserId().equals(userId))) {
                throw new IllegalAccessException("当前用户无此数据下载权限！");
            }

            //过期时间校验
            long endTime = dataServiceApply.getServiceEndTime().getTime() + 1000 * 3600 * 24;
            // One day (1000 * 3600 * 24 = 86,400,000 ms) is added to the end time, so an end time
            // at midnight still allows downloads until midnight of the following day.
            long currentTime = System.currentTimeMillis();
            if (currentTime > endTime) {
                throw new IllegalAccessException("数据下载时间已超期！");
            }
        }

        // 判断数据申请列表中是否有数据
        RestDataExtractInfo extractInfo = dataServiceApply.getExtractInfo();
        if (extractInfo == null) {
            throw new IllegalAccessException("没有申请数据实体！");
        }
        // Extraction info without any table ids counts the same as having none.
        if (StrUtil.isBlank(extractInfo.getTableIds())) {
            throw new IllegalAccessException("没有申请数据实体！");
        }
        // 判断是否提取完
        Task taskInfo = dataServiceApply.getTaskInfo();
        // An application with no task yet gets the same "still extracting" message as one in Init
        // or Running.
        if (taskInfo == null) {
            throw new IllegalAccessException("数据还在提取中......！");
        }
        EnumTaskStatus taskStatus = EnumTaskStatus.getEnumByValue(taskInfo.getStatus());
        if (taskStatus == EnumTaskStatus.Running || taskStatus == EnumTaskStatus.Init) {
            throw new IllegalAccessException("数据还在提取中......！");
        } else if (taskStatus == EnumTaskStatus.Failed) {
            throw new IllegalAccessException("数据提取失败，请联系管理员！");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("UniqueTaskID", taskInfo.getJobId());
        // Posts the JSON body {"UniqueTaskID": jobId} to the scheduler base URL plus the download
        // path and hands the response body stream to the caller, who has to close it.
        return HttpRequest.post(taskService.getTaskScheduleUrl() + EnumDataExtractionUrl.DownloadTask.url).body(JSONObject.toJSONString(map)).execute().bodyStream();
    }

    @Override
    public List<Object> searchApplyDetails(String id) throws Exception {
        RestServiceApplyInfo restServiceApplyInfo = getOneById(id);
        if (restServiceApplyInfo == null) {
            return new ArrayList<>();
        }
        List<Object> objects = new ArrayList<>();
        RestDataServiceApply dataServiceApply = (RestDataServiceApply) restServiceApplyInfo;
        // A null serviceIds string throws NullPointerException here; a value like "a,b" gives the
        // ids a and b.
        List<String> idLst = Arrays.asList(dataServiceApply.getServiceIds().split(","));
        DataTree dataTree = DataTree.builder().idList(idLst).build();
        List<DataTree> dataTreeList = this.dataTreeMapper.queryDataTreeList(dataTree, null);
        if (ObjectUtil.isNotEmpty(dataTreeList)) {
            objects.addAll(dataTreeList);
        }
        return objects;
    }

    @Override
    public void setDownloadStatusByApplyId(String applyId, Integer status) {
    }

    /**
     * Copies the paging totals unchanged so the converted page reports the same counts as the
     * query.
     */
    private IPage<RestServiceApplyInfo> convertTo(IPage<RestServiceApply> srcPage) {
        IPage<RestServiceApplyInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(this.convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceApplyInfo> convertTo(List<RestServiceApply> srcLst) {
        List<RestServiceApplyInfo> result = new ArrayList<>();
        for (RestServiceApply restServiceApply : srcLst) {
            result.add(this.convertTo(restServiceApply));
        }
        return result;
    }


    /**
     * Null in gives null out, so getOneById passes a missing application through instead of
     * failing.
     */
    private RestServiceApplyInfo convertTo(RestServiceApplyInfo restServiceApplyInfo) {
        if (restServiceApplyInfo == null) {
            return null;
        }
        RestDataServiceApply restDataServiceApply = new RestDataServiceApply();
        BeanUtil.copyProperties(restServiceApplyInfo, restDataServiceApply);
        RestDataExtractInfo extractInfo = unityDataExtractService.getOneByApplyId(restServiceApplyInfo.getId());
        restDataServiceApply.setExtractInfo(extractInfo);
        // The task is fetched only when the extraction info has a non-blank task id; otherwise
        // taskInfo stays unset and a download reports the data as still being extracted.
        if (extractInfo != null && StrUtil.isNotBlank(extractInfo.getTaskId())) {
            restDataServiceApply.setTaskInfo(this.taskService.getById(extractInfo.getTaskId()));
        }
        return restDataServiceApply;
    }

}
