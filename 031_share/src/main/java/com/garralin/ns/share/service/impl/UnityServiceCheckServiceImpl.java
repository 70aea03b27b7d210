/*
 * Gives callers one entry point for reviews of every service kind and passes each call to the
 * review service that of picks from the record's type. getOneById first reads the record through
 * the generic RestServiceCheckServiceImpl to learn its type, so that service must find reviews of
 * every kind. Insert, review and paged search take the type from their argument instead, with no
 * lookup.
 */
package com.garralin.ns.share.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.entity.RestServiceCheck;
import com.garralin.ns.share.entity.RestServiceCheckInfo;
import com.garralin.ns.share.service.IRestServiceCheckService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按审核类型（EnumServiceType.value）转到各类服务审核
 */
@Service
public class UnityServiceCheckServiceImpl {

    @Autowired
    private RestDataServiceCheckServiceImpl dataCheckService;
    @Autowired
    private RestServiceCheckServiceImpl serviceCheckService;
    @Autowired
    private RestDataCenterCheckServiceImpl dataCenterCheckService;
    @Autowired
    private RestDataPushCheckServiceImpl dataPushCheckService;

    /**
     * Data, DataCenter and DataPush get their own services and every other value goes to the
     * generic one; a null result from getEnumByValue makes the switch throw NullPointerException.
     */
    private IRestServiceCheckService of(Short type) {
        switch (EnumServiceType.getEnumByValue(type)) {
            case Data: return dataCheckService;
            case DataCenter: return dataCenterCheckService;
            case DataPush: return dataPushCheckService;
            default: return serviceCheckService;
        }
    }

    public Boolean insertOne(RestServiceCheck check) {
        return of(check.getType()).insertOne(check);
    }

    public RestServiceCheckInfo getOneById(String id) {
        // Returns null for an unknown id instead of throwing, so callers must test the result.
        RestServiceCheck check = serviceCheckService.getById(id);
        return check == null ? null : of(check.getType()).getOneById(id);
    }

    public Boolean check(RestServiceCheckInfo checkInfo) throws Exception {
        return of(checkInfo.getType()).check(checkInfo);
    }

    public IPage<RestServiceCheckInfo> searchPage(RestServiceCheckQueryParams params) {
        // A null type in params throws NullPointerException at shortValue.
        return of(params.getType().shortValue()).searchPage(params);
    }
}
