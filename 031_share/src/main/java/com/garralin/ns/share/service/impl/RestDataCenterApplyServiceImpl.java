/*
 * Manages data-center service applications: paged search, creating an application together with
 * its check record and extract records, reading one back, gating file downloads and listing the
 * data trees an application names. Every read goes through convertTo, which copies the stored
 * application into a RestDataServiceApply and attaches its extract entries and the task found from
 * the first entry's task id. getDownloadFileStream and searchApplyDetails cast to
 * RestDataServiceApply and read that attached state. insertOne saves the application first so that
 * its id can key the check row and the extract rows, all inside one transaction.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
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
import com.garralin.ns.share.mapper.DataTreeMapper;
import com.garralin.ns.share.mapper.RestServiceApplyMapper;
import com.garralin.ns.share.service.IRestServiceApplyService;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据中心申请服务类
 */
@Service
public class RestDataCenterApplyServiceImpl extends ServiceImpl<RestServiceApplyMapper, RestServiceApply> implements IRestServiceApplyService {

    @Resource
    private UnityDataExtractServiceImpl unityDataExtractService;
    @Resource
    private TaskService taskService;
    @Resource
    private RestServiceApplyServiceImpl restServiceApplyService;
    @Resource
    private UnityServiceCheckServiceImpl unityServiceCheckService;
    @Resource
    private DataTreeMapper dataTreeMapper;

    //分页查询数据中心申请
    @Override
    public IPage<RestServiceApplyInfo> searchPage( RestServiceApplyQueryParams params) {
        // Builds a MyBatis-Plus page from the requested page number and row count; the mapper
        // fills records and totals, then convertTo rebuilds every record with its extract and task
        // data.
        Page<RestServiceApply> dataServicePage = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>(params.getPage(), params.getRows());
        IPage<RestServiceApply> result = baseMapper.searchPage(dataServicePage,params);

        return convertTo(result);
    }

    //添加数据中心申请、审核和提取信息
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean insertOne(RestServiceApplyInfo applyInfo) {
        // The cast requires the caller to pass a RestDataServiceApply; any other
        // RestServiceApplyInfo type throws ClassCastException before anything is saved.
        RestDataServiceApply restDataServiceApply = (RestDataServiceApply) applyInfo;
        restDataServiceApply.setCreateTime(new Date());
        restDataServiceApply.setCheckStatus(EnumCheckStatus.NotCheck.value);
        // save must run before the check and extract rows are built, because they read getId from
        // this same object.
        this.save(restDataServiceApply);
        //向服务审核表增加一条数据
        RestServiceCheck restServiceCheck = new RestServiceCheck();
        restServiceCheck.setType(applyInfo.getType());
        restServiceCheck.setApplyId(restDataServiceApply.getId());
        // The check row reuses the application id as both its own id and its applyId, so each
        // application gets exactly one check row.
        restServiceCheck.setId(restDataServiceApply.getId());

        unityServiceCheckService.insertOne(restServiceCheck);
        // 创建提取数据信息---旧模式
        RestDataExtractInfo extractInfo1 = restDataServiceApply.getExtractInfo();
        // Old mode: a single extractInfo takes precedence, and extractInfos is then ignored
        // entirely.
        if (ObjectUtil.isNotEmpty(extractInfo1)) {
            extractInfo1.setApplyId(applyInfo.getId());
            unityDataExtractService.insertOne(extractInfo1);
        } else {
            // 新模式
            List<RestDataExtractInfo> extractInfos = restDataServiceApply.getExtractInfos();
            // In this branch extractInfos must be non-null; an empty list stores no extract rows,
            // and any exception rolls back the application and check rows too.
            if (extractInfos.size() > 0) {
                for (RestDataExtractInfo extractInfo : extractInfos) {
                    extractInfo.setApplyId(applyInfo.getId());
                    String s = JSON.toJSONString(extractInfo);
                    // Each entry stores a JSON snapshot of itself, taken after applyId is set. The
                    // check service later parses this snapshot to detect reviewer edits and to
                    // carry the change flag.
                    extractInfo.setApplyInfo(s);
                    unityDataExtractService.insertOne(extractInfo);
                }
            }

        }

        // Always returns true; failures surface only as exceptions, which roll back the
        // transaction.
        return true;
    }

    @Override
    public RestServiceApplyInfo getOneById(String id) {
        // Loads the base record through the general apply service, then enriches it; a missing
        // record stays null.
        return convertTo(restServiceApplyService.getOneById(id));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public  Boolean updateOne( RestServiceApplyInfo id){
        RestDataServiceApply temp = new RestDataServiceApply();
        // Copies every property into a fresh RestDataServiceApply so that updateById writes
        // through this service's entity type, keyed by the copied id.
        BeanUtil.copyProperties(id,temp, new String[0]);
        return  updateById(temp);
    }

    @Override
    public InputStream getDownloadFileStream(String id, String userId, String mode) throws Exception {

         //applyId
        RestServiceApplyInfo restServiceApplyInfo = this.getOneById(id);
        RestDataServiceApply dataServiceApply = (RestDataServiceApply) restServiceApplyInfo;
        //判断是不是只看状态的下载
        if (!"check".equals(mode)) {
            if (!userId.equals(dataServiceApply.getUserId())) {
                throw new IllegalAccessException("当前用户无此数据下载权限！");
            }
            //判断下载权限是否到期
            long endTime = dataServiceApply.getServiceEndTime().getTime()+86400000;
            long currentTime = System.currentTimeMillis();
            if (currentTime > endTime) {
                throw new IllegalAccessException("数据下载时间已超期！");
            }
        }
        //判断审核状态
        EnumCheckStatus checkStatus = EnumCheckStatus.getEnumByValue(dataServiceApply.getCheckStatus());

        // Any status other than Pass, whether pending or rejected, blocks the download.
        if (checkStatus != EnumCheckStatus.Pass) {
            throw new IllegalAccessException("当前的申请未通过审核！");
        }
        // Only the list form is examined. An empty list, or any entry with blank tableIds, is
        // rejected with the same message.
        List<RestDataExtractInfo> extractInfos = dataServiceApply.getExtractInfos();
        if (extractInfos.size()==0){
            throw new IllegalAccessException("没有申请数据实体！");

        }else {
            for (RestDataExtractInfo extractInfo : extractInfos) {
                if (StrUtil.isBlank(extractInfo.getTableIds())){
                    throw new IllegalAccessException("没有申请数据实体！");

                }
            }
        }

        // The task comes from the first extract entry's task id; none attached means extraction
        // has not started.
        Task taskInfo = dataServiceApply.getTaskInfo();
        if (taskInfo == null) {
            throw new IllegalAccessException("数据还在提取中......！");
        } else {
            EnumTaskStatus taskStatus = EnumTaskStatus.getEnumByValue(taskInfo.getStatus());
            // Init and Running both count as still extracting, and Failed is reported separately;
            // every other status is treated as finished.
            if (taskStatus == EnumTaskStatus.Running || taskStatus == EnumTaskStatus.Init) {
                throw new IllegalAccessException("数据还在提取中......！");
            } else if (taskStatus == EnumTaskStatus.Failed) {
                throw new IllegalAccessException("数据提取失败，请联系管理员！");
            } else {
                Map<String, Object> map = new HashMap<>();
                // The scheduler identifies the task by its job id under the key UniqueTaskID. The
                // response body is returned as a stream, and the caller is responsible for closing
                // it.
                map.put("UniqueTaskID", taskInfo.getJobId());
                return HttpRequest.post(taskService.getTaskScheduleUrl() + EnumDataExtractionUrl.DownloadTask.url)
                        .body(JSONObject.toJSONString(map)).execute().bodyStream();
            }
        }

    }

    @Override
    public List<Object> searchApplyDetails(String id) throws Exception {

        // An unknown id yields an empty list rather than an error.
        RestServiceApplyInfo restServiceApplyInfo = this.getOneById(id);
        if (restServiceApplyInfo == null) {
            return new ArrayList<>();
        }
        List<Object> objects = new ArrayList<>();
        RestDataServiceApply dataServiceApply = (RestDataServiceApply) restServiceApplyInfo;
        // serviceIds is a comma-separated string and must be non-null here; each piece is used as
        // a data tree id, so "a,b" queries two trees.
        List<String> idLst = Arrays.asList(dataServiceApply.getServiceIds().split(","));
        DataTree dataTree = DataTree.builder().idList(idLst).build();
        List<DataTree> dataTreeList = dataTreeMapper.queryDataTreeList(dataTree,null);
        if (ObjectUtil.isNotEmpty(dataTreeList)) {
            objects.addAll(dataTreeList);
        }
        return objects;
    }
    @Override
    public void setDownloadStatusByApplyId(String applyId, Integer status) {

    }

    //rest_data_service_apply 表数据转换成 RestServiceApplyInfo 对象列表；
    private IPage<RestServiceApplyInfo> convertTo(IPage<RestServiceApply> srcPage) {
        // Copies the paging metadata unchanged and replaces only the records with converted ones.
        IPage<RestServiceApplyInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));

        return tarPage;
    }


    /**
     * Converts records one by one; each record issues one or two extract queries plus up to one
     * task query.
     */
    private List<RestServiceApplyInfo> convertTo(List<RestServiceApply> srcLst) {
        List<RestServiceApplyInfo> result = new ArrayList<>();
        for (RestServiceApply restServiceApply : srcLst) {
            result.add(this.convertTo(restServiceApply));
        }

        return result;
    }

    private RestServiceApplyInfo convertTo(RestServiceApplyInfo restServiceApplyInfo) {
        if(restServiceApplyInfo == null){
            return null;
        }

        // Copies into a fresh object so the source record is left unchanged.
        RestDataServiceApply restDataServiceApply = new RestDataServiceApply();
        BeanUtil.copyProperties(restServiceApplyInfo, restDataServiceApply, new String[0]);

        List<RestDataExtractInfo> extractInfos = unityDataExtractService.getListByApplyId(restServiceApplyInfo.getId());
        // A null list marks old mode, which then looks up a single extract entry by applyId. A
        // non-null list, even an empty one, takes the new-mode branch.
        if (extractInfos == null) {
            // 旧模式
            RestDataExtractInfo extractInfo = unityDataExtractService.getOneByApplyId(restServiceApplyInfo.getId());
            restDataServiceApply.setExtractInfo(extractInfo);
            if (extractInfo != null && StrUtil.isNotBlank(extractInfo.getTaskId())) {
                restDataServiceApply.setTaskInfo(taskService.getById(extractInfo.getTaskId()));
            }
        } else {
            //新模式
           extractInfos.stream().map(m -> {
                if (StringUtils.isNotBlank(m.getApplyInfo())){
                    RestDataExtractInfo extractInfo = JSON.parseObject(m.getApplyInfo(), RestDataExtractInfo.class);
                    m.setChange(extractInfo.getChange());
                }
                return m;
           }).collect(Collectors.toList());

            restDataServiceApply.setExtractInfos(extractInfos);
            // The new-mode branch reads index 0, so it needs at least one entry; only that first
            // entry's task is attached.
            if (ObjectUtil.isNotEmpty(extractInfos.get(0)) && StringUtils.isNotBlank(extractInfos.get(0).getTaskId()))
                restDataServiceApply.setTaskInfo(taskService.getById(extractInfos.get(0).getTaskId()));
        }

        return restDataServiceApply;
    }
}
