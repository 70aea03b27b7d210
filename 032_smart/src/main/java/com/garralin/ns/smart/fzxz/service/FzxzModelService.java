/*
 * Service contract for models, built on the generic MyBatis-Plus service. Beyond saving, deleting,
 * sorting and browsing models as groups, trees and pages, it exposes lookups of analysis-engine
 * services and their land types, and a sync of services for the given ids. The scheduler in this
 * package does not use it.
 */
package com.garralin.ns.smart.fzxz.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;

import java.util.List;

public interface FzxzModelService extends IService<FzxzModel> {
    FzxzModel saveModel(FzxzModel model);

    void deleteByIds(String ids);

    List<FzxzModel> queryGroups();

    IPage<FzxzModel> queryModelPage(String pid,String name,Integer type, Integer pageNo, Integer pageSize);

    List<FzxzModel> queryModelTree(String name);

    /**
     * 获取模型详情
     */
    FzxzModel queryDetail(String id);

    FzxzModel queryDetailName(String name);

    List<TbAnalysisBaseInfo> findFzxzServices();

    JSONObject findFzxzServiceDetail(String id,String serviceName);

    JSONArray fzxzServiceLandType(String id);

    String queryLandType(String id,String type);

    void syncService(String ids);

    void sort(String id, String sid);
}
