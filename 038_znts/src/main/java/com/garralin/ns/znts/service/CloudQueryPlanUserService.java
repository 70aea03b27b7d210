package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;

/**
 * <p>
 * 云查询关联方案表 服务类
 * </p>
 *
 */
public interface CloudQueryPlanUserService extends IService<CloudQueryPlanUser> {

    CloudQueryPlanUser getByUserId(String userId);

    /**
     * The query wkt is passed separately from the user entity it is applied to.
     */
    void updateUserCloudQueryPlan(String wkt, CloudQueryPlanUser user);
}
