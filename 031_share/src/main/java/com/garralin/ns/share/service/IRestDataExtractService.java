/*
 * Contract for data-extract records keyed by apply id, plus two builders that combine an extract
 * record with its RestServiceApplyInfo. It does not extend IService, so no generic CRUD comes with
 * it.
 */
package com.garralin.ns.share.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestServiceApplyInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 数据提取 服务类
 */
public interface IRestDataExtractService {

    Boolean insertOne(RestDataExtractInfo entity);

    RestDataExtractInfo getOneByApplyId(String applyId);

    Boolean updateBatch(List<RestDataExtractInfo> extractInfos);

    List<RestDataExtractInfo> getListByApplyId(String applyId);

    HashMap<Object,Object> createLayer(RestDataExtractInfo dataExtract,RestServiceApplyInfo restServiceApplyInfo) throws Exception;

    JSONObject createTaskParams(RestDataExtractInfo dataExtract, RestServiceApplyInfo restServiceApplyInfo) throws Exception;
}
