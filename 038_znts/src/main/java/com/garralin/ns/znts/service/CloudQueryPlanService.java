/*
 * Manages cloud query plans: creating, listing, editing and deleting them, attaching and detaching
 * users with a paged user list, building a nested item tree per plan, resolving the default plan
 * and checking a query-count limit.
 */
package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 云查询关联方案表 服务类
 * </p>
 *
 */
public interface CloudQueryPlanService extends IService<CloudQueryPlan> {


    void saveOrUpdatePlan(CloudQueryPlan plan);

    List<CloudQueryPlan> queryPlanList();

    void deletePlan(String id);

    void editPlanDetail(CloudQueryPlan plan);

    /**
     * Returns a String, unlike deletePlanUser, which returns nothing.
     */
    String addPlanUser(String planId, String ids);

    /**
     * Takes only user ids, whereas addPlanUser takes both a plan id and user ids.
     */
    void deletePlanUser(String ids);

    /**
     * key is a filter text, while pageNum and pageSize are primitive ints and so can't be null.
     */
    IPage<CloudQueryPlanUser> queryPlanUserList(String planId, String key, int pageNum, int pageSize);

    /**
     * Returns two String-keyed map levels, each ending in a list of String-to-Object maps.
     */
    Map<String, Map<String, List<Map<String,Object>>>> getCloudQueryItemTree(String planId);

    CloudQueryPlan queryDefault();

    boolean exceededQueryTimeById(String planId, Integer times);
}
