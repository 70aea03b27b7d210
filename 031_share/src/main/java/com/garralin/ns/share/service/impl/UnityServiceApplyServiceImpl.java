/*
 * Gives callers one entry point for service applications of every kind and passes each call to the
 * type-specific apply service that of picks. Calls that receive only an id first load the
 * application through the generic RestServiceApplyServiceImpl to learn its type, so that service
 * must find the row whatever its type. Re-extraction always goes to the data extract service, and
 * the read flag is written directly through the generic service without dispatching.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.service.IRestServiceApplyService;

import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按申请类型（EnumServiceType.value）转到各类服务申请
 */
@Service
public class UnityServiceApplyServiceImpl {

    @Autowired
    private RestDataServiceApplyServiceImpl dataApplyService;
    @Autowired
    private RestServiceApplyServiceImpl serviceApplyService;
    @Autowired
    private RestDataCenterApplyServiceImpl dataCenterApplyService;
    @Autowired
    private RestDataPushApplyServiceImpl dataPushApplyService;
    @Autowired
    private UnityDataExtractServiceImpl dataExtractService;

    /**
     * Maps the Data, DataCenter and DataPush values to their own services and sends every other
     * value, including the plain service type, to the generic service. If getEnumByValue returns
     * null, the switch throws NullPointerException instead of reaching default.
     */
    private IRestServiceApplyService of(Short type) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataApplyService;
            case DataCenter: return dataCenterApplyService;
            case DataPush: return dataPushApplyService;
            default: return serviceApplyService;
        }
    }

    public RestServiceApplyInfo getOneById(String id) {
        // A missing id yields null here, whereas typeOf throws for the same case in the other
        // id-only methods.
        RestServiceApply apply = serviceApplyService.getById(id);
        return apply == null ? null : of(apply.getType()).getOneById(id);
    }

    public Boolean insertOne(RestServiceApplyInfo applyInfo) {
        return of(applyInfo.getType()).insertOne(applyInfo);
    }

    public Boolean updateOne(RestServiceApplyInfo applyInfo) {
        return of(applyInfo.getType()).updateOne(applyInfo);
    }

    public IPage<RestServiceApplyInfo> searchPage(RestServiceApplyQueryParams params) {
        // A null type in params throws NullPointerException at shortValue before any dispatch
        // happens.
        return of(params.getType().shortValue()).searchPage(params);
    }

    public List<Object> searchApplyDetails(String id) throws Exception {
        return of(typeOf(id)).searchApplyDetails(id);
    }

    public InputStream getDownloadFileStream(String id, String userId, String mode) throws Exception {
        return of(typeOf(id)).getDownloadFileStream(id, userId, mode);
    }

    public void setDownloadStatusByApplyId(String applyId, Integer status) {
        of(typeOf(applyId)).setDownloadStatusByApplyId(applyId, status);
    }

    /**
     * 重新提取：按申请的提取信息重建并启动提取任务。
     */
    public Boolean reExtractDataById(String id) throws Exception {
        return dataExtractService.createAndStartTask(id);
    }

    /**
     * 审核结果消息的已读标记。
     */
    public Boolean setHasReadById(String id, Integer hasRead) {
        // Only the hasRead column is set, and only on the row with this id. MyBatis-Plus reports
        // true when at least one row changed, so an unknown id gives false.
        return serviceApplyService.update(Wrappers.lambdaUpdate(RestServiceApply.class)
                .set(RestServiceApply::getHasRead, hasRead).eq(RestServiceApply::getId, id));
    }

    /**
     * Shared by the id-only calls: it costs one extra read of the application before the real
     * call, and it throws IllegalArgumentException when no row exists, so those calls never reach
     * a type-specific service with an unknown id.
     */
    private Short typeOf(String id) {
        RestServiceApply apply = serviceApplyService.getById(id);
        if (apply == null) {
            throw new IllegalArgumentException("申请不存在：" + id);
        }
        return apply.getType();
    }
}
