/*
 * Review side of data-center applications: paged search, loading one check record, inserting check
 * records and performing a check. searchPage and getOneById return RestDataServiceCheck objects
 * built by convertTo, which attaches the application's extract entries in old single or new list
 * form, the first entry's task, and the years of the applied services. check delegates the status
 * update to the general check service. Only on Pass does it mark list entries the reviewer
 * changed, then start the extraction task for the application.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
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
 * 数据中心审核服务类
 */
@Service
public class RestDataCenterCheckServiceImpl extends ServiceImpl<RestServiceCheckMapper, RestServiceCheck> implements IRestServiceCheckService{
    @Autowired
    private RestServiceCheckServiceImpl restServiceCheckService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private UnityDataExtractServiceImpl extractService;
    @Autowired
    private UnityServiceInfoServiceImpl serviceInfoService;

    //分页查询服务审核信息
    @Override
    public IPage<RestServiceCheckInfo> searchPage(RestServiceCheckQueryParams params) {
        IPage<RestServiceCheckInfo> temp = restServiceCheckService.searchPage(params);
        return  convertTo(temp);
    }

    //审核数据中心数据申请
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean check(RestServiceCheckInfo checkInfo) throws Exception {
        // The base status update runs first; if it reports false, extraction is never touched.
        if (!restServiceCheckService.check(checkInfo)) {
            return false;
        }
        EnumCheckStatus enumCheckStatus = EnumCheckStatus.getEnumByValue(checkInfo.getCheckStatus());
        //只有审核状态为[通过]的数据服务,才需要获取要提取数据的Service的相关信息
        if(EnumCheckStatus.Pass!= enumCheckStatus) {
            return true;
        }
        // The cast requires checkInfo to be a RestDataServiceCheck.
        RestDataServiceCheck restServiceCheck = (RestDataServiceCheck) checkInfo;

        //不需要提取数据
        if(restServiceCheck.getExtractInfo()==null&&restServiceCheck.getExtractInfos()==null){
            return true;
        }else {
            // Only the list form is compared for changes; a single old-mode entry goes straight to
            // task creation. updateExtractInfo's result is ignored, and the task creation result
            // is returned.
            if (ObjectUtil.isNotEmpty(restServiceCheck.getExtractInfos())) {
                updateExtractInfo(checkInfo.getExtractInfos());
            }
            return extractService.createAndStartTask(restServiceCheck.getApplyId());
        }
    }

    @Override
    public RestServiceCheckInfo getOneById(String id) {
        RestServiceCheckInfo serviceCheckInfo = baseMapper.searchOneById(id);
        return convertTo(serviceCheckInfo);
    }

    //添加数据中心审核信息
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceCheckInfo checkInfo) {
        return restServiceCheckService.insertOne(checkInfo);
    }

    //将 rest_service_check 表数据转换成 RestServiceCheckInfo 对象
    private IPage<RestServiceCheckInfo> convertTo(IPage<RestServiceCheckInfo> srcPage) {
        IPage<RestServiceCheckInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));

        return tarPage;
    }

    /**
     * 更新申请信息
     * @param extractInfos 更新的信息
     * @return Boolean
     */
    private Boolean updateExtractInfo(List<RestDataExtractInfo> extractInfos) {
        if (extractInfos.size() > 0) {
            // Each entry's stored applyInfo snapshot is parsed and compared with the incoming
            // values. On any difference the snapshot gets change=true and is written back onto the
            // entry. The collected list is discarded, so updateBatch saves the entries mutated in
            // place.
            extractInfos.stream().map(m -> {
                RestDataExtractInfo extractInfo = JSON.parseObject(m.getApplyInfo(), RestDataExtractInfo.class);
                if (infoEq(m, extractInfo)) {
                    extractInfo.setChange(true);

                    m.setApplyInfo(JSON.toJSONString(extractInfo));
                }
                return m;
            }).collect(Collectors.toList());
            return extractService.updateBatch(extractInfos);
        }
        // An empty list performs no update and returns false.
        return false;
    }
    /**
     * 比较新值与旧值是否存在差异
     * @param value 新值
     * @param apply 旧值
     * @return 存在差异时返回 true
     */
    private Boolean infoEq(RestDataExtractInfo value, RestDataExtractInfo apply) {
        // Returns true when the values differ, stopping at the first difference. For example,
        // equal applyRange but a different extent returns true without checking clip. fields and
        // filters are compared only when the new value is non-null; every other compared field
        // must be non-null in the new value.
        Boolean flag = false;
        if (!value.getApplyRange().equals(apply.getApplyRange())) {
            flag = true;
        } else if (!value.getExtent().equals(apply.getExtent())) {
            flag = true;
        } else if (!value.getClip().equals(apply.getClip())) {
            flag = true;
        } else if (value.getFields() != null && !value.getFields().equals(apply.getFields())) {
            flag = true;
        } else if (value.getFilters() != null && !value.getFilters().equals(apply.getFilters())) {
            flag = true;
        } else if (!value.getFormat().equals(apply.getFormat())) {
            flag = true;
        } else if (!value.getOgrType().equals(apply.getOgrType())) {
            flag = true;
        } else if (!value.getRange().equals(apply.getRange())) {
            flag = true;
        } else if (!value.getXzqGroup().equals(apply.getXzqGroup())) {
            flag = true;
        }
        return flag;
    }

    private List<RestServiceCheckInfo> convertTo(List<RestServiceCheckInfo> srcLst) {
        List<RestServiceCheckInfo> result = new ArrayList<>();
        for (RestServiceCheckInfo restServiceCheck : srcLst) {
            result.add(convertTo(restServiceCheck));
        }

        return result;
    }

    private RestDataServiceCheck convertTo(RestServiceCheckInfo src) {
        RestDataServiceCheck target = new RestDataServiceCheck();
        BeanUtil.copyProperties(src, target, new String[0]);
        List<RestDataExtractInfo> extractInfos = extractService.getListByApplyId(src.getApplyId());
        if (ObjectUtil.isNotEmpty(extractInfos)) {
            // 只有一条且没有申请范围时按旧模式处理
            if (extractInfos.size() == 1 && StringUtils.isBlank(extractInfos.get(0).getApplyRange())) {
                target.setExtractInfo(extractInfos.get(0));
            } else {
                extractInfos.stream().map(m -> {
                    if (StringUtils.isNotBlank(m.getApplyInfo())){
                        RestDataExtractInfo extractInfo = JSON.parseObject(m.getApplyInfo(), RestDataExtractInfo.class);
                        m.setChange(extractInfo.getChange());
                    }
                    return m;
                }).collect(Collectors.toList());
                target.setExtractInfos(extractInfos);
            }
            // The task is always taken from the first entry, whichever mode was chosen.
            target.setTaskInfo(taskService.getById(extractInfos.get(0).getTaskId()));
        }

        // The years of all applied services are joined with commas, so services with years A and B
        // give "A,B".
        List<String> years  = new ArrayList<>();
        List<String> serviceIds = getApplyServiceIds(target);
        //根据申请可以获得根据类型来查询哪些服务
        List<RestServiceInfo> serviceInfos = serviceInfoService.searchByIds(src.getType().shortValue(), serviceIds);
        for (RestServiceInfo serviceInfo : serviceInfos) {
            // Each returned service is cast to RestDataService, so the lookup must yield only data
            // services.
            RestDataService dataServiceInfo = (RestDataService) serviceInfo;
            years.add(dataServiceInfo.getYear());
        }
        target.setServiceYears(String.join(",",years));
        return target;
    }
    //获取到服务id
    private List<String> getApplyServiceIds(RestDataServiceCheck dataApplyInfo) {
        if(dataApplyInfo == null){
            return new ArrayList<>();
        }

        String[] serviceIds = null;
        List<String> serviceIdLst = new ArrayList<>();
        // A blank serviceIds on the check contributes nothing before the old-mode extract ids are
        // merged.
        if(!StringUtils.isBlank(dataApplyInfo.getServiceIds())) {
            serviceIds = dataApplyInfo.getServiceIds().split(",");
            for(String id: serviceIds) {
                serviceIdLst.add(id);
            }
        }
        if(dataApplyInfo.getExtractInfo()==null || StringUtils.isBlank(dataApplyInfo.getExtractInfo().getServiceIds())) {
            return serviceIdLst;
        }else {
            serviceIds = dataApplyInfo.getExtractInfo().getServiceIds().split(",");
            for(String id: serviceIds) {
                serviceIdLst.add(id);
            }
            // Duplicates are removed only when extract ids were merged. The first occurrence of
            // each id keeps its position, so "a,b" plus "b,c" gives [a, b, c].
            return serviceIdLst.stream().distinct().collect(Collectors.toList());
        }
    }
}
