/*
 * Processes reviews of REST service applications. check copies the review onto a check entity and
 * updates the application's service end time. When the review passes for a non-DataCenter
 * application, it issues one proxy token per listed service, replaces the application's stored
 * tokens, and raises the visit counts and tag weights of those services. It then saves the check
 * row. searchPage and getOneById read through custom mapper queries. The private helpers map
 * service types to authorizer resource types and pick per-service region limits out of a JSON
 * list.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.constant.auth.EnumAuthorizerResourceType;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheckInfo;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceProxyAuthorize;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestServiceCheckMapper;
import com.garralin.ns.share.service.IRestServiceCheckService;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceTokenService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceCheckServiceImpl extends
        ServiceImpl<RestServiceCheckMapper, RestServiceCheck> implements
        IRestServiceCheckService {
    @Autowired
    private UnityServiceApplyServiceImpl unityServiceApplyService;
    @Autowired
    private IRestServiceProxyAuthorizeService restServiceProxyAuthorizeService;

    @Autowired
    private IRestServiceTokenService restServiceTokenService;
    @Autowired
    private UnityServiceInfoServiceImpl unityServiceInfoService;
    @Autowired
    private IRestServiceHotTagService restServiceHotTagService;




    @Override
    public IPage<RestServiceCheckInfo> searchPage(RestServiceCheckQueryParams params) {
        // Page number and row count come from params and must be non-null.
        Page<RestServiceCheck> page = new Page<RestServiceCheck>(params.getPage().intValue(), params.getRows().intValue());
        // convertTo copies the page counters into a new page and keeps the records as they are.
        return this.convertTo(baseMapper.searchPage(page, params));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean check(RestServiceCheckInfo checkInfo) throws Exception {
        RestServiceCheck restServiceCheck = new RestServiceCheck();
        // new String[0] means no property is excluded from the copy.
        BeanUtil.copyProperties(checkInfo, restServiceCheck, new String[0]);

        // The application must exist. Its end time is set from the review before any token is
        // issued, so each proxy entity's indate matches it.
        RestServiceApplyInfo restServiceApply = this.unityServiceApplyService.getOneById(restServiceCheck.getApplyId());
        restServiceApply.setServiceEndTime(restServiceCheck.getServiceEndTime());
        this.unityServiceApplyService.updateOne(restServiceApply);

        List<RestServiceToken> restServiceTokens = new ArrayList<>();
        EnumCheckStatus enumCheckStatus = EnumCheckStatus.getEnumByValue(restServiceCheck.getCheckStatus());
        // Tokens are issued only when the status maps to Pass, the application lists service ids,
        // and its type is not DataCenter. Otherwise, only the application and check rows change.
        if (EnumCheckStatus.Pass == enumCheckStatus && StringUtils.isNotBlank(restServiceApply.getServiceIds()) &&
                restServiceApply.getType().shortValue() != EnumServiceType.DataCenter.value) {
            String[] serviceIds = restServiceApply.getServiceIds().split(",");
            List<RestServiceInfo> restServiceInfos = new ArrayList<>();
            for (String serviceId : serviceIds) {
                RestServiceProxyAuthorize proxyEntity = new RestServiceProxyAuthorize();
                // Each service is looked up by the check's type, with the id taken from the
                // application's comma-separated list.
                RestServiceInfo restService = this.unityServiceInfoService.
                        getOneById(restServiceCheck.getType().shortValue(), serviceId);
                restServiceInfos.add(restService);
                proxyEntity.setResourceId(serviceId);
                proxyEntity.setUrl(restService.getUrl());
                proxyEntity.setIndate(restServiceCheck.getServiceEndTime());
                proxyEntity.setAuthorization(restServiceApply.getDepartment());
                proxyEntity.setAuthorizeWay(restServiceCheck.getAuthorizeWay());
                // Analysis, Component and Data map to their counterparts; every other service type
                // maps to Data.
                EnumAuthorizerResourceType resourceType = this.getAuthorizerResourceType(EnumServiceType.getEnumByValue(restService.getType()));
                proxyEntity.setResourceType(resourceType.value);
                proxyEntity.setParams(new com.alibaba.fastjson.JSONObject().fluentPut("sourceName", restService.getName()).fluentPut("sourceGroupType", restService.getType()).toJSONString());
                proxyEntity.setAuthorizerType(checkInfo.getAuthorizerType());
                proxyEntity.setAuthorizerId(restServiceApply.getUserId());
                proxyEntity.setAuthorizerName(restServiceApply.getUserName());
                proxyEntity.setFrequency(checkInfo.getFrequency());
                proxyEntity.setIpScope(checkInfo.getIpScope());
                // Empty string when no region limit is given for this service.
                proxyEntity.setXzqLimit(getXzqLimitByService(serviceId, checkInfo.getXzqLimit()));
                // Each service gets its own token. The token rows are collected in memory and
                // saved only after the loop.
                String token = this.restServiceProxyAuthorizeService.applyToken(proxyEntity);
                RestServiceToken restServiceToken = new RestServiceToken();
                restServiceToken.setApplyId(restServiceApply.getId());
                restServiceToken.setToken(token);
                restServiceToken.setServiceId(serviceId);
                restServiceTokens.add(restServiceToken);
            }
            // Visit counts use the check's serviceIds and type, not the application's list.
            this.setVisitCount(restServiceCheck);
            QueryWrapper<RestServiceToken> serviceWrapper = new QueryWrapper<>();
            serviceWrapper.lambda().eq(RestServiceToken::getApplyId, restServiceApply.getId());
            // Old tokens for this application are deleted before the new batch is saved, so
            // passing the same application again replaces its tokens instead of adding duplicates.
            this.restServiceTokenService.remove(serviceWrapper);
            this.restServiceTokenService.saveBatch(restServiceTokens);
        }

        // The region limit name is written whatever the status, which updates the application a
        // second time.
        if(StringUtils.isNotBlank(checkInfo.getXzqLimitName())){
            restServiceApply.setXzqLimitName(checkInfo.getXzqLimitName());
            this.unityServiceApplyService.updateOne(restServiceApply);
        }
        // The check row is saved last; any exception before this point rolls back the whole review
        // because of rollbackFor = Exception.
        return this.updateById(restServiceCheck);
    }

    @Override
    public RestServiceCheckInfo getOneById(String id) {

        return this.baseMapper.searchOneById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceCheckInfo checkInfo) {
        // checkInfo must be a RestServiceCheck instance at runtime, or the cast throws
        // ClassCastException.
        RestServiceCheck restServiceCheck = (RestServiceCheck)checkInfo;
        return this.save(restServiceCheck);
    }

    private String  getXzqLimitByService(String serviceId, String xqzLimitParam){
        String xzqLimit = "";
        if(StringUtils.isNotBlank(xqzLimitParam)){
            // Expects a JSON array of objects with serviceId and xzqLimit. For example,
            // [{"serviceId":"s1","xzqLimit":"x"}] gives "x" for s1 and "" for s2, and the first
            // matching entry wins.
            List<com.alibaba.fastjson.JSONObject> list = com.alibaba.fastjson.JSONObject.parseArray(xqzLimitParam, com.alibaba.fastjson.JSONObject.class);
            com.alibaba.fastjson.JSONObject jsonObject = list.stream().filter(f-> serviceId.equals(f.getString("serviceId"))).findFirst().orElse(null);
            if(jsonObject != null){
                xzqLimit = jsonObject.getString("xzqLimit");
            }
        }
        return xzqLimit;
    }

    private EnumAuthorizerResourceType getAuthorizerResourceType(EnumServiceType serviceType) {
        switch(serviceType) {
            case Analysis:
                return EnumAuthorizerResourceType.Analysis;
            case Component:
                return EnumAuthorizerResourceType.Component;
            case Data:
                return EnumAuthorizerResourceType.Data;
            default:
                return EnumAuthorizerResourceType.Data;
        }
    }

    /**
     * Only the counters and record list are carried over; the records are not transformed.
     */
    private IPage<RestServiceCheckInfo> convertTo(IPage<RestServiceCheck> srcPage) {
        IPage<RestServiceCheckInfo> tarPage = new Page<RestServiceCheckInfo>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(this.convertTo(srcPage.getRecords()));
        return tarPage;
    }

    private List<RestServiceCheckInfo> convertTo(List<RestServiceCheck> srcLst) {
        // No conversion happens: the same record objects are returned through a raw List cast.
        return (List)srcLst.stream().map((f) -> {return f;}).collect(Collectors.toList());
    }

    protected void setVisitCount(RestServiceCheck restServiceCheck) throws Exception{
        // Does nothing when the check lists no service ids.
        if(StringUtils.isBlank(restServiceCheck.getServiceIds())){
            return;
        }

        String[] serviceIds = restServiceCheck.getServiceIds().split(",");
        List<RestServiceInfo> services = this.unityServiceInfoService.searchByIds(restServiceCheck.getType().shortValue(), Arrays.stream(serviceIds).collect(Collectors.toList()));

        if(services !=null && services.stream().count() != 0) {
            List<String> labelIds = new ArrayList<>();
            for(RestServiceInfo serviceInfo : services){
                // A null count counts as 0, so a first visit stores 1. Each service is updated on
                // its own.
                serviceInfo.setCount((serviceInfo.getCount()==null?0:serviceInfo.getCount())+1);
                this.unityServiceInfoService.updateOne(serviceInfo);
                if(StringUtils.isBlank(serviceInfo.getLabelIds())){
                    continue;
                }else{
                    String[] ids = serviceInfo.getLabelIds().split(",");
                    // Label ids from all services are collected with duplicates kept, so a tag
                    // shared by two services appears twice in the list passed to addWeight.
                    for(String str : ids){
                        labelIds.add(str);
                    }
                }
            }
            
            if(labelIds != null && labelIds.stream().count() != 0){
                this.restServiceHotTagService.addWeight(labelIds);
            }
        }
    }
}
