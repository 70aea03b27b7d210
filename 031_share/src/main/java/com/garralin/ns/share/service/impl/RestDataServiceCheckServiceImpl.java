/*
 * Wraps the shared check service for data-service applications and enriches each check with its
 * extraction info, its extraction task and the services' years. check records the decision through
 * the shared service. Only when that succeeds with a Pass status and the check carries extraction
 * info does it create and start the extraction task for the application, all within one
 * transaction.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestDataService;
import com.garralin.ns.share.entity.RestDataServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheckInfo;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.mapper.RestServiceCheckMapper;
import com.garralin.ns.share.service.IRestServiceCheckService;
import com.garralin.ns.task.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务：数据服务 审核
 * 服务实现类
 */
@Service
public class RestDataServiceCheckServiceImpl extends ServiceImpl<RestServiceCheckMapper, RestServiceCheck>
        implements IRestServiceCheckService {

    @Autowired
    private RestServiceCheckServiceImpl restServiceCheckService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private UnityDataExtractServiceImpl extractService;

    @Autowired
    private UnityServiceInfoServiceImpl serviceInfoService;

    @Override
    public IPage<RestServiceCheckInfo> searchPage(RestServiceCheckQueryParams params) {

        // The shared service does the paging query; each record then gets extra queries for
        // extraction, task and service years.
        IPage<RestServiceCheckInfo> temp = restServiceCheckService.searchPage(params);

        return convertTo(temp);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public Boolean check(RestServiceCheckInfo checkInfo) throws Exception {

        // When the base check fails, false is returned and no extraction task is started.
        if(!restServiceCheckService.check(checkInfo))
            return false;

        EnumCheckStatus enumCheckStatus = EnumCheckStatus.getEnumByValue(checkInfo.getCheckStatus());

        // Any status other than Pass counts as success without starting a task.
        if(EnumCheckStatus.Pass != enumCheckStatus){
            return true;
        }

        // The caller must pass a RestDataServiceCheck; the extraction info is read from the passed
        // object, not reloaded from storage.
        RestDataServiceCheck restServiceCheck = (RestDataServiceCheck) checkInfo;
        if(restServiceCheck.getExtractInfo() == null){
            return true;
        }

        // The result of creating the task becomes the check's result; an exception here also rolls
        // back the recorded check decision.
        return extractService.createAndStartTask(restServiceCheck.getApplyId());
    }

    @Override
    public RestServiceCheckInfo getOneById(String id) {
        // Returns null when no check exists; otherwise it returns the enriched copy.
        RestServiceCheckInfo serviceCheckInfo = baseMapper.searchOneById(id);
        if (serviceCheckInfo == null) {
            return null;
        }
        return convertTo(serviceCheckInfo);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public Boolean insertOne(RestServiceCheckInfo checkInfo) {

        // Plain delegation with no enrichment; the apply-side insertOne uses this to create each
        // application's check record.
        return restServiceCheckService.insertOne(checkInfo);
    }

    private IPage<RestServiceCheckInfo> convertTo(IPage<RestServiceCheckInfo> srcPage){
        IPage<RestServiceCheckInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceCheckInfo> convertTo(List<RestServiceCheckInfo> srcLst){
        List<RestServiceCheckInfo> result = new ArrayList<>();
        for(RestServiceCheckInfo restServiceCheck:srcLst){
            result.add(convertTo(restServiceCheck));
        }
        return result;
    }

    /**
     * Copies the check into a RestDataServiceCheck, attaches the extraction found by application
     * id and, when the task id is non-null, that task.
     */
    private RestDataServiceCheck convertTo(RestServiceCheckInfo src){
        RestDataServiceCheck target=new RestDataServiceCheck();
        BeanUtil.copyProperties(src,target);

        RestDataExtractInfo extractInfo = extractService.getOneByApplyId(src.getApplyId());
        target.setExtractInfo(extractInfo);
        if(extractInfo != null && extractInfo.getTaskId() != null){
           target.setTaskInfo(taskService.getById(extractInfo.getTaskId()));
        }

        List<String> years = new ArrayList<>();
        List<String> serviceIds  = getApplyServiceIds(target);
        // Each service is cast to RestDataService, and the years are joined in the order the
        // services are returned.
        List<RestServiceInfo> serviceInfos = serviceInfoService.searchByIds(src.getType().shortValue(), serviceIds);
        for(RestServiceInfo serviceInfo:serviceInfos){
            RestDataService dataServiceInfo = (RestDataService) serviceInfo;
            years.add(dataServiceInfo.getYear());
        }
        target.setServiceYears(String.join(",",years));
        return target;
    }

    /**
     * Merges the interface ids and extraction ids: "a,b" and "b,c" give [a,b,c], while without
     * extraction ids the interface ids are returned as split, so "a,a" stays [a,a].
     */
    private List<String> getApplyServiceIds(RestDataServiceCheck dataApplyInfo){
        if (dataApplyInfo == null) {
            return new ArrayList<>();
        }
        String[] serviceIds = null;
        List<String> serviceIdLst = new ArrayList<>();

        if (!StringUtils.isBlank(dataApplyInfo.getServiceIds())) {
            serviceIds = dataApplyInfo.getServiceIds().split(",");
            for(String id:serviceIds) {
                serviceIdLst.add(id);
            }
        }

        if (dataApplyInfo.getExtractInfo() != null && !StringUtils.isBlank(dataApplyInfo.getExtractInfo().getServiceIds())) {
            serviceIds = dataApplyInfo.getExtractInfo().getServiceIds().split(",");
            for(String id:serviceIds) {
                serviceIdLst.add(id);
            }
            // Duplicates are removed only on this path, where extraction ids were added.
            return serviceIdLst.stream().distinct().collect(Collectors.toList());
        }
        return  serviceIdLst;
    }

}
