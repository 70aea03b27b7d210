/*
 * Gives callers one entry point for service records and routes each call by type to the data, the
 * analysis or the component implementation, with every value other than Data and Analysis going to
 * the component one. Every method repeats the same three-way switch, so a new type needs a case in
 * each of them. syncAuthorInfo is the one method that does not dispatch: it follows a proxy token
 * back to its applications and rewrites their end time and their review records in one
 * transaction.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceStatInfo;
import com.garralin.ns.share.entity.RestServiceToken;
import com.garralin.ns.share.service.IRestServiceTokenService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 按服务类型（EnumServiceType.value：4 数据、5 分析、其余为组件）把服务的读写交给对应的服务实现。
 */
@Service
public class UnityServiceInfoServiceImpl {

    @Autowired
    private RestDataServiceServiceImpl dataService;
    @Autowired
    private RestAnalysisServiceServiceImpl analysisService;
    @Autowired
    private RestCompementServiceServiceImpl componentService;
    @Autowired
    private IRestServiceTokenService restServiceTokenService;
    @Autowired
    private RestServiceApplyServiceImpl serviceApplyService;
    @Autowired
    private RestServiceCheckServiceImpl serviceCheckService;

    public RestServiceInfo getOneById(int type, String id) {
        // A value that getEnumByValue maps to null makes this switch, and each one like it below,
        // throw NullPointerException instead of taking the default branch.
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.getOneById(type, id);
            case Analysis: return analysisService.getOneById(type, id);
            default: return componentService.getOneById(type, id);
        }
    }

    public List<RestServiceInfo> searchByIds(int type, List<String> ids) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.searchByIds(type, ids);
            case Analysis: return analysisService.searchByIds(type, ids);
            default: return componentService.searchByIds(type, ids);
        }
    }

    public List<RestServiceInfo> searchByGroup(int type, String groupId) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.searchByGroup(type, groupId);
            case Analysis: return analysisService.searchByGroup(type, groupId);
            default: return componentService.searchByGroup(type, groupId);
        }
    }

    /**
     * 分页查询；数据与分析服务的查询会改写 params 的 type，查完还原，供随后的 getStatInfo(params) 按原类型分派。
     */
    public IPage<RestServiceInfo> searchPage(RestServiceInfoQueryParams params) throws Exception {
        // The original type is saved before dispatch. For example, with type 4,
        // dataService.searchPage may leave another value in params, and the finally block writes 4
        // back even if the query throws.
        Integer type = params.getType();
        try {
            switch (EnumServiceType.getEnumByValue(type)) {
                case Data: return dataService.searchPage(params);
                case Analysis: return analysisService.searchPage(params);
                default: return componentService.searchPage(params);
            }
        } finally {
            params.setType(type);
        }
    }

    public RestServiceStatInfo getStatInfo(RestServiceInfoQueryParams params) throws Exception {
        // Reads the type from params, so it only dispatches the same way as searchPage when
        // searchPage has already restored it.
        switch (EnumServiceType.getEnumByValue(params.getType())) {
            case Data: return dataService.getStatInfo(params);
            case Analysis: return analysisService.getStatInfo(params);
            default: return componentService.getStatInfo(params);
        }
    }

    public RestStatInfo getStatInfo(int type, String catalogId) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.getStatInfo(type, catalogId);
            case Analysis: return analysisService.getStatInfo(type, catalogId);
            default: return componentService.getStatInfo(type, catalogId);
        }
    }

    public Boolean checkNameExist(int type, String groupId, String name, String id) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.checkNameExist(type, groupId, name, id);
            case Analysis: return analysisService.checkNameExist(type, groupId, name, id);
            default: return componentService.checkNameExist(type, groupId, name, id);
        }
    }

    public Boolean insertOne(RestServiceInfo service) {
        switch (EnumServiceType.getEnumByValue(service.getType())) {
            case Data: return dataService.insertOne(service);
            case Analysis: return analysisService.insertOne(service);
            default: return componentService.insertOne(service);
        }
    }

    public Boolean updateOne(RestServiceInfo service) throws Exception {
        switch (EnumServiceType.getEnumByValue(service.getType())) {
            case Data: return dataService.updateOne(service);
            case Analysis: return analysisService.updateOne(service);
            default: return componentService.updateOne(service);
        }
    }

    public Boolean deleteByIdList(int type, List<String> ids) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.deleteByIdList(type, ids);
            case Analysis: return analysisService.deleteByIdList(type, ids);
            default: return componentService.deleteByIdList(type, ids);
        }
    }

    public List<RestServiceGroup> getAllGroups(int type) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataService.getAllGroups(type);
            case Analysis: return analysisService.getAllGroups(type);
            default: return componentService.getAllGroups(type);
        }
    }

    public void addServiceView(String id, Integer type) {
        switch (EnumServiceType.getEnumByValue(type)) {
            // The breaks matter: without them a Data or Analysis view would fall through and also
            // count a view on the component service.
            case Data: dataService.addServiceView(id); break;
            case Analysis: analysisService.addServiceView(id); break;
            default: componentService.addServiceView(id);
        }
    }

    /**
     * 代理端改了某服务令牌的授权（有效期、IP 范围、访问频率）后回写：该令牌所属、由 authorizerId 提出的申请及其审核记录。
     */
    @Transactional(rollbackFor = Exception.class)
    public void syncAuthorInfo(String token, String authorizerId, Date inDate, String ipScope, String frequency) {
        // Several token rows may carry the same apply id, so distinct keeps the IN lists below
        // free of repeats. An unknown token gives an empty list and an early return, and nothing
        // is written.
        List<String> applyIds = restServiceTokenService.list(Wrappers.lambdaQuery(RestServiceToken.class).eq(RestServiceToken::getToken, token))
                .stream().map(RestServiceToken::getApplyId).distinct().collect(Collectors.toList());
        if (applyIds.isEmpty()) {
            return;
        }
        // The user filter is added only when authorizerId is not blank, through the MyBatis-Plus
        // condition flag. A blank value keeps every application of the token, while a given one
        // keeps only those that user made, and if none remain the method returns.
        applyIds = serviceApplyService.list(Wrappers.lambdaQuery(RestServiceApply.class).in(RestServiceApply::getId, applyIds)
                        .eq(StringUtils.isNotBlank(authorizerId), RestServiceApply::getUserId, authorizerId))
                .stream().map(RestServiceApply::getId).collect(Collectors.toList());
        if (applyIds.isEmpty()) {
            return;
        }
        // The set clauses carry no condition, so a null inDate writes null into the end time here
        // and in the review records, and null ipScope or frequency values clear those columns too.
        // If either update throws, rollbackFor on any Exception undoes both.
        serviceApplyService.update(Wrappers.lambdaUpdate(RestServiceApply.class).set(RestServiceApply::getServiceEndTime, inDate)
                .in(RestServiceApply::getId, applyIds));
        serviceCheckService.update(Wrappers.lambdaUpdate(RestServiceCheck.class).set(RestServiceCheck::getServiceEndTime, inDate)
                .set(RestServiceCheck::getIpScope, ipScope).set(RestServiceCheck::getFrequency, frequency)
                .in(RestServiceCheck::getApplyId, applyIds));
    }
}
