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
     * Links the users in ids to planId and returns a message naming those already assigned.
     */
    String addPlanUser(String token, String planId,String ids);

    /**
     * Takes comma-separated user ids, not a plan and user pair.
     */
    void deletePlanUser(String ids);

    /**
     * page and size are primitive ints, so both must always be supplied.
     */
    IPage<CloudQueryPlanUser> queryPlanUserList(String planId, String key, int page, int size);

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
     * @param id 方案id
     * @param times 查询次数
     * @return 超过返回true
     */
    boolean exceededQueryTimeById(String id,Integer times);

    /**
     * 获取国家级省级都可以查询的dstp直接给出
     * @return
     */
    List getDtspList();

    /**
     * 通过用户id获取方案信息
     * @param userId
     * @return
     */
    CloudQueryPlan getByUserId(String userId) throws Exception;

    /**
     * 复制方案
     * @param  planId
     * @return
     */
    String  copyScheme(String  planId);

}
