/*
 * Wraps the general service-check logic for data-push applications and adds extraction info, the
 * task and service years to each check record. check delegates the review to
 * RestServiceCheckServiceImpl and starts the application's extraction task only when the review
 * passes and the record carries extraction info. Paged and single reads pass through convertTo,
 * which looks up the extraction info by apply id, its task, and the services named by both the
 * application and the extraction, and joins their years with commas.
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
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestDataPushCheckServiceImpl extends ServiceImpl<RestServiceCheckMapper, RestServiceCheck> implements IRestServiceCheckService {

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
        // The delegate runs the query, and this layer enriches each record, costing several
        // lookups per row.
        IPage<RestServiceCheckInfo> temp = this.restServiceCheckService.searchPage(params);
        return this.convertTo(temp);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean check(RestServiceCheckInfo checkInfo) throws Exception {
        // A false result from the delegate ends here without starting any task.
        if (!this.restServiceCheckService.check(checkInfo)) {
            return false;
        }
        EnumCheckStatus enumCheckStatus = EnumCheckStatus.getEnumByValue(checkInfo.getCheckStatus());
        // Any status other than Pass returns true: the review is saved but nothing is extracted.
        if (EnumCheckStatus.Pass != enumCheckStatus) {
            return true;
        }
        // Requires a RestDataServiceCheck; the extraction info is read from the incoming object,
        // not reloaded from storage.
        RestDataServiceCheck restServiceCheck = (RestDataServiceCheck) checkInfo;
        if (restServiceCheck.getExtractInfo() == null) {
            return true;
        }
        // Returns the task start result, and an exception thrown here rolls back this transaction.
        return this.extractService.createAndStartTask(restServiceCheck.getApplyId());
    }

    @Override
    public RestServiceCheckInfo getOneById(String id) {
        // Returns null before convertTo, which would otherwise fail when it reads the apply id.
        RestServiceCheckInfo serviceCheckInfo = this.baseMapper.searchOneById(id);
        if (serviceCheckInfo == null) {
            return null;
        }
        return convertTo(serviceCheckInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceCheckInfo checkInfo) {
        // Passes straight to the general check service with no data-push handling.
        return this.restServiceCheckService.insertOne(checkInfo);
    }

    private IPage<RestServiceCheckInfo> convertTo(IPage<RestServiceCheckInfo> srcPage) {
        IPage<RestServiceCheckInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(this.convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceCheckInfo> convertTo(List<RestServiceCheckInfo> srcLst) {
        List<RestServiceCheckInfo> result = new ArrayList<>();
        for (RestServiceCheckInfo restServiceCheck : srcLst) {
            result.add(this.convertTo(restServiceCheck));
        }
        return result;
    }

    /**
     * Unlike getOneById there is no null guard, so list elements must not be null, and a null type
     * fails at shortValue below.
     */
    private RestDataServiceCheck convertTo(RestServiceCheckInfo src) {
        RestDataServiceCheck target = new RestDataServiceCheck();
        BeanUtil.copyProperties(src, target);
        RestDataExtractInfo extractInfo = extractService.getOneByApplyId(src.getApplyId());
        target.setExtractInfo(extractInfo);
        // Only a null task id is skipped here, so an empty task id is still looked up.
        if (extractInfo != null && extractInfo.getTaskId() != null) {
            target.setTaskInfo(this.taskService.getById(extractInfo.getTaskId()));
        }
        List<String> years = new ArrayList<>();
        List<String> serviceIds = getApplyServiceIds(target);
        // Every returned service is cast to RestDataService, so the type must yield that subtype;
        // years join in the order returned, e.g. 2019 and 2020 give "2019,2020".
        List<RestServiceInfo> serviceInfos = this.serviceInfoService.searchByIds(src.getType().shortValue(), serviceIds);
        for (RestServiceInfo serviceInfo : serviceInfos) {
            RestDataService dataServiceInfo = (RestDataService) serviceInfo;
            years.add(dataServiceInfo.getYear());
        }
        target.setServiceYears(String.join(",", years));
        return target;
    }

    private List<String> getApplyServiceIds(RestDataServiceCheck dataApplyInfo) {
        if (dataApplyInfo == null) {
            return new ArrayList<>();
        }
        String[] serviceIds = null;
        List<String> serviceIdLst = new ArrayList<>();
        // The application's own ids are kept as split, duplicates included, when no extraction ids
        // are added.
        if (!StringUtils.isBlank(dataApplyInfo.getServiceIds())) {
            serviceIds = dataApplyInfo.getServiceIds().split(",");
            for (String id : serviceIds) {
                serviceIdLst.add(id);
            }
        }
        if (dataApplyInfo.getExtractInfo() == null) {
            return serviceIdLst;
        } else {
            if (StringUtils.isBlank(dataApplyInfo.getExtractInfo().getServiceIds())) {
                return serviceIdLst;
            }
            serviceIds = dataApplyInfo.getExtractInfo().getServiceIds().split(",");
            for (String id : serviceIds) {
                serviceIdLst.add(id);
            }
            // Duplicates are removed only after merging, e.g. "a,b" with extraction ids "b,c"
            // gives [a, b, c].
            return serviceIdLst.stream().distinct().collect(Collectors.toList());
        }
    }


}
