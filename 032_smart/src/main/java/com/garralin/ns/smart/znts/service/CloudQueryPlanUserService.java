/*
 * MyBatis-Plus service for plan-user links; getByUserId returns one link object for a user.
 */
package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;

public interface CloudQueryPlanUserService  extends IService<CloudQueryPlanUser> {
    CloudQueryPlanUser getByUserId(String userId);
}
