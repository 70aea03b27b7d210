package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;

import java.util.List;
import java.util.Map;

/**
 * Covers plans, their users, the item tree, the daily query limit and plan copying.
 */
public interface CloudQueryPlanService extends IService<CloudQueryPlan> {
    /**
     * 保存或更新方案
     */
    String saveOrUpdatePlan(CloudQueryPlan cloudQueryPlan);

    /**
     * 获取方案列表
     */
    List<CloudQueryPlan> queryPlanList();


    /**
     * Takes only the plan id. Linked users and items are not named in the signature.
     */
    void deletePlan(String planId);

    /**
     * 编辑方案路径及目录
     */

    void editPlanDetail(CloudQueryPlan cloudQueryPlan);

    /**
     * Links userId to planId under the given name and returns a String to the caller.
     */
    String addPlanUser(String planId, String userId,String name);

    /**
     * Takes a single id, not a plan and user pair.
     */
    void deletePlanUser(String id);

    /**
     * offset and limit are primitive ints, so both must always be supplied.
     */
    IPage<CloudQueryPlanUser> queryPlanUserList(String planId, String userId, int offset, int limit);

    /**
     * 获取资源列表
     */
    Map<String,Map<String,List<Map<String,Object>>>>  getCloudQueryItemTree(String planId);


    /**
     * 获取默认方案
     * @return
     */
    CloudQueryPlan queryDefault();

    /**
     * 获取方案id
     * @return
     */
    String getPlanIdByToken();

    /**
     * 判断一天之内查询次数是否超过给定的阈值
     * @param token 用户token
     * @param limitSize 阈值
     * @return 超过返回true
     */
    boolean exceededQueryTimeById(String token,Integer limitSize);

    /**
     * 获取国家级省级都可以查询的dstp直接给出
     * @return
     */
    List getDtspList();

    /**
     * 通过用户id获取方案信息
     * @param id
     * @return
     */
    CloudQueryPlan getByUserId(String id) throws Exception;

    /**
     * 复制方案
     * @param  planId
     * @return
     */
    String  copyScheme(String  planId);

}
