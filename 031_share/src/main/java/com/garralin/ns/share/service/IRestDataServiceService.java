/*
 * Service contract for data services that matches IRestAnalysisServiceService method for method:
 * filtered paging, group and id lookups, name checks, edits, deletes, group listing, statistics
 * and view counting. Service records are returned as RestServiceInfo.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestDataService;
import com.garralin.ns.share.entity.RestServiceGroup;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceStatInfo;

import java.util.List;

/**
 * 数据服务 服务类
 */
public interface IRestDataServiceService extends IService<RestDataService> {

    /**
     * Only searchPage, updateOne and the query-params getStatInfo declare throws Exception.
     */
    IPage<RestServiceInfo> searchPage(RestServiceInfoQueryParams restServiceInfoQueryParams) throws Exception;

    List<RestServiceInfo> searchByGroup(int type, String groupId);

    List<RestServiceInfo> searchByIds(int type, List<String> ids);

    Boolean checkNameExist(int type, String groupId, String name, String id);

    Boolean updateOne(RestServiceInfo restService) throws Exception;

    Boolean insertOne(RestServiceInfo restService);

    /**
     * Takes the service type together with a list of ids and reports the outcome as a Boolean.
     */
    Boolean deleteByIdList(int type, List<String> ids);

    RestServiceInfo getOneById(int type, String id);

    RestServiceInfo getOneByName(int type, String groupId, String name);

    List<RestServiceGroup> getAllGroups(int type);

    RestServiceStatInfo getStatInfo(RestServiceInfoQueryParams queryParams) throws Exception;

    RestStatInfo getStatInfo(int type, String catalogId);

    AccessStatInfo getAccessStatInfo(int type);

    void addServiceView(String id);
}
