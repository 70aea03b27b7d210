/*
 * Handles review of service access applications. check copies the review form onto a check row and
 * pushes the service end time onto the linked application. When a non data-center application is
 * approved, it issues one proxy authorization token per listed service, bumps visit counts and tag
 * weights, and replaces the application's stored tokens before saving the check row, all in one
 * transaction rolled back on any exception. searchPage and getOneById read through custom mapper
 * queries, and convertTo casts their rows to RestServiceCheckInfo.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.share.constant.EnumCheckStatus;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.constant.auth.EnumAuthorizerResourceType;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheckInfo;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceProxyAuthorize;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.mapper.RestServiceApplyMapper;
import com.garralin.ns.share.mapper.RestServiceCheckMapper;
import com.garralin.ns.share.service.IRestServiceCheckService;
import com.garralin.ns.share.service.IRestServiceHotTagService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceTokenService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 接口服务审核表 服务实现类
 * </p>
 *
 */
@Service
public class RestServiceCheckServiceImpl extends ServiceImpl<RestServiceCheckMapper, RestServiceCheck> implements IRestServiceCheckService {

    @Autowired
    RestServiceApplyMapper restServiceApplyMapper;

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
        // Page number and size come from the query params; the custom searchPage query fills the
        // page, and convertTo then re-wraps it as a page of RestServiceCheckInfo.
        Page<RestServiceCheck> page = new Page<>(params.getPage().intValue(), params.getRows().intValue());
        return convertTo(baseMapper.searchPage(page, params));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean check(RestServiceCheckInfo checkInfo) throws Exception {
        RestServiceCheck restServiceCheck = new RestServiceCheck();
        // Builds a separate check entity from the form so the final updateById writes a
        // RestServiceCheck; fields read later from checkInfo come straight from the form.
        BeanUtil.copyProperties(checkInfo, restServiceCheck);

        RestServiceApply restServiceApply = restServiceApplyMapper.selectById(restServiceCheck.getApplyId());
        // The application's service end time is updated on every review, whatever the decision.
        restServiceApply.setServiceEndTime(restServiceCheck.getServiceEndTime());
        restServiceApplyMapper.updateById(restServiceApply);

        List<RestServiceToken> restServiceTokens = new ArrayList<>();


        // Tokens are issued only when the status maps to Pass, the application lists service ids,
        // and its type is not DataCenter; any other outcome skips the token, visit count and tag
        // weight handling.
        EnumCheckStatus enumCheckStatus = EnumCheckStatus.getEnumByValue(restServiceCheck.getCheckStatus());
        //审批通过
        if (EnumCheckStatus.Pass == enumCheckStatus && StringUtils.isNotBlank(restServiceApply.getServiceIds()) && restServiceApply.getType()!= EnumServiceType.DataCenter.value) {
            // Service ids are a comma-separated string, and each id yields one authorization and
            // one token. Example: "s1,s2" gives two tokens, both tied to this application's id.
            String[] serviceIds = restServiceApply.getServiceIds().split(",");
            List<RestServiceInfo> restServiceInfos = new ArrayList<>();
            for (String serviceId : serviceIds) {
                RestServiceProxyAuthorize proxyEntity = new RestServiceProxyAuthorize();
                // The service is looked up with the check's type, while the resource type set
                // below comes from the service's own type.
                RestServiceInfo restService = unityServiceInfoService.getOneById(restServiceCheck.getType(), serviceId);
                restServiceInfos.add(restService);
                proxyEntity.setResourceId(serviceId);
                proxyEntity.setUrl(restService.getUrl());
                proxyEntity.setIndate(restServiceCheck.getServiceEndTime());
                // The applicant's department is stored as the authorization value, and the
                // applicant's user id and name as the authorizer.
                proxyEntity.setAuthorization(restServiceApply.getDepartment());
                proxyEntity.setAuthorizeWay(restServiceCheck.getAuthorizeWay());
                EnumAuthorizerResourceType resourceType = getAuthorizerResourceType(EnumServiceType.getEnumByValue(restService.getType()));
                proxyEntity.setResourceType(resourceType.value);
                //@TODO 待确认
                proxyEntity.setParams("");
                proxyEntity.setAuthorizerType(checkInfo.getAuthorizerType());
                proxyEntity.setAuthorizerId(restServiceApply.getUserId());
                proxyEntity.setAuthorizerName(restServiceApply.getUserName());
                proxyEntity.setFrequency(checkInfo.getFrequency());
                proxyEntity.setIpScope(checkInfo.getIpScope());
                //获取该服务的行政区限制
                proxyEntity.setXzqLimit(getXzqLimitByService(serviceId, checkInfo.getXzqLimit()));

                //返回该资源的token
                String token = restServiceProxyAuthorizeService.applyToken(proxyEntity);
                //保存token，并关联服务
                RestServiceToken restServiceToken = new RestServiceToken();
                restServiceToken.setApplyId(restServiceApply.getId());
                restServiceToken.setToken(token);
                restServiceToken.setServiceId(serviceId);
                restServiceTokens.add(restServiceToken);
            }

            //计算访问量
            setVisitCount(restServiceCheck);

            //删除已经存在的，同一个申请下的TOKEN
            QueryWrapper<RestServiceToken> serviceWrapper = new QueryWrapper<>();
            serviceWrapper.lambda().eq(RestServiceToken::getApplyId, restServiceApply.getId());
            // Old tokens of this application are deleted only after every new token has been
            // obtained, and the new batch is saved right after, so a repeated approval leaves just
            // the tokens from this approval instead of stacking them.
            restServiceTokenService.remove(serviceWrapper);

            restServiceTokenService.saveBatch(restServiceTokens);
        }
        //如果返回行政区限制，则更新该条记录
        if (StringUtils.isNotBlank(checkInfo.getXzqLimitName())){
            restServiceApply.setXzqLimitName(checkInfo.getXzqLimitName());
            restServiceApplyMapper.updateById(restServiceApply);
        }
        // Returns the outcome of saving the check row only; the earlier writes are not reflected
        // in it, but they roll back with it if anything throws.
        return this.updateById(restServiceCheck);
    }

    @Override
    public RestServiceCheckInfo getOneById(String id) {
        // Uses the mapper's searchOneById query, not the generic getById.
        return baseMapper.searchOneById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean insertOne(RestServiceCheckInfo checkInfo) {
        // The cast only changes the static type, and save persists the fields that the
        // RestServiceCheck entity maps.
        RestServiceCheck restServiceCheck = (RestServiceCheck)checkInfo;
        return save(restServiceCheck);
    }

    /**
     * 根据服务获取行政区限制
     * 当前情况的数据格式：[{"serviceId":"1788bba5ef4b9c4d984bd8df14d0a7d0","serviceName":"test","xzqLimit":"420000"},{"serviceId":"1788baa8405d6a637fed837982c3ab1a","serviceName":"test1","xzqLimit":"420527"}]
     * @param serviceId
     * @param xqzLimitParam
     * @return
     */
    private String getXzqLimitByService(String serviceId, String xqzLimitParam){
        // Defaults to an empty string, so a blank parameter or a missing entry for the service
        // gives "" rather than null.
        String xzqLimit = "";

        if (StringUtils.isNotBlank(xqzLimitParam)){
            List<JSONObject> list = JSONObject.parseArray(xqzLimitParam, JSONObject.class);
            // Only the first entry whose serviceId equals the given id counts, and later
            // duplicates are ignored. Example:
            // [{serviceId:s1,xzqLimit:A},{serviceId:s1,xzqLimit:B}] returns A for s1. A matching
            // entry without an xzqLimit key yields null from getString.
            JSONObject jsonObject = list.stream().filter(f -> serviceId.equals(f.getString("serviceId"))).findFirst().orElse(null);
            if (jsonObject != null){
                xzqLimit = jsonObject.getString("xzqLimit");
            }
        }

        return xzqLimit;
    }

    private EnumAuthorizerResourceType getAuthorizerResourceType(EnumServiceType serviceType) {
        // Maps the three shared kinds one-to-one, and any other service type, DataCenter included,
        // falls through to Data. A null argument makes the switch throw NullPointerException.
        switch (serviceType) {
            case Data: {
                return EnumAuthorizerResourceType.Data;
            }
            case Component: {
                return EnumAuthorizerResourceType.Component;
            }
            case Analysis: {
                return EnumAuthorizerResourceType.Analysis;
            }
        }

        return EnumAuthorizerResourceType.Data;
    }

    private IPage<RestServiceCheckInfo> convertTo(IPage<RestServiceCheck> srcPage) {
        // Copies the paging counters field by field, so callers see the same total and page
        // position with the converted records.
        IPage<RestServiceCheckInfo> tarPage = new Page<>();
        tarPage.setPages(srcPage.getPages());
        tarPage.setCurrent(srcPage.getCurrent());
        tarPage.setSize(srcPage.getSize());
        tarPage.setTotal(srcPage.getTotal());
        tarPage.setRecords(convertTo(srcPage.getRecords()));

        return tarPage;
    }

    private List<RestServiceCheckInfo> convertTo(List<RestServiceCheck> srcLst) {
        // This is a plain cast, not a copy: each record must already be a RestServiceCheckInfo
        // instance, or a ClassCastException is thrown.
        return srcLst.stream()
                .map(f -> (RestServiceCheckInfo) f)
                .collect(Collectors.toList());
    }

    protected void setVisitCount(RestServiceCheck restServiceCheck) throws Exception {

        // With no service ids on the check, there is nothing to count.
        if (StringUtils.isBlank(restServiceCheck.getServiceIds())) {
            return;
        }

        String[] serviceIds = restServiceCheck.getServiceIds().split(",");
        // All services are fetched in one call using the check's type; an empty or null result
        // ends the method before any update.
        List<RestServiceInfo> services = unityServiceInfoService.searchByIds(restServiceCheck.getType(), Arrays.stream(serviceIds).collect(Collectors.toList()));

        if (services == null || services.stream().count() == 0) {
            return;
        }

        List<String> labelIds = new ArrayList<>();

        for (RestServiceInfo serviceInfo : services) {
            //服务访问计数+1
            serviceInfo.setCount((serviceInfo.getCount() == null ? 0 : serviceInfo.getCount()) + 1);
            unityServiceInfoService.updateOne(serviceInfo);

            //记录服务关联的标签id
            if (StringUtils.isBlank(serviceInfo.getLabelIds())) {
                continue;
            }

            // Label ids are collected across all services without de-duplication. Example:
            // services labelled "a,b" and "b" give [a, b, b] for addWeight.
            String[] ids = serviceInfo.getLabelIds().split(",");
            for (String str : ids) {
                labelIds.add(str);
            }
        }

        //标签权重计数+1
        if (labelIds == null || labelIds.stream().count() == 0) {
            return;
        }

        restServiceHotTagService.addWeight(labelIds);
    }

}
