/*
 * Declares the scheme service. It covers save or update, listing by group, reading and setting a
 * default scheme, and deletion. It also attaches and detaches resource nodes, searches linked
 * resource nodes page by page, and looks up a scheme by resource node or id. Schemes can be
 * reordered by position or moved to the first or last place.
 */
package com.garralin.ns.smart.codequery.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.codequery.entity.CodequeryScheme;
import com.garralin.ns.smart.codequery.entity.CodequerySchemeResNode;

import java.util.List;

/**
 * 专题分析方案 SERVICE
 */
public interface CodequerySchemeService  extends IService<CodequeryScheme> {

    /**
     * 保存或更新信息
     * @return
     */
    boolean saveOrUpdateInfo(CodequeryScheme CodequeryPlan);

    List<CodequeryScheme> queryList(String group) throws Exception;

    CodequeryScheme queryDefault();

    boolean setDefault(String id);

    boolean deleteById(String id);

    String addPlanResNode(String planId, String resNodeId);

    void deletePlanResNode(String id);

    IPage<CodequerySchemeResNode> queryPlanResNodeList(String schemeId, String key, int pageNo, int pageSize);

    /**
     * Finds the scheme that holds a resource node. Linking through setScheme2ResNodeRes first
     * removes a node's links to other schemes.
     */
    CodequeryScheme queryByResNodeId(String resNodeId) throws Exception;

    CodequeryScheme queryById(String schemeId);

    CodequeryScheme queryAllInfoById(String id);

    boolean sort(String id, int order);

    boolean updateToFirst(String id);

    boolean updateToLast(String id);
}
