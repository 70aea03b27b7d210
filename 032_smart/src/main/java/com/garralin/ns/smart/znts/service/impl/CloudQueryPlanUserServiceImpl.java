/*
 * Gives MyBatis-Plus CRUD over the user-to-plan assignment rows, plus a lookup of a user's
 * assignment row by user id.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.smart.znts.mapper.CloudQueryPlanUserMapper;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanUserService;
import com.garralin.ns.smart.znts.service.CloudQueryService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CloudQueryPlanUserServiceImpl extends ServiceImpl<CloudQueryPlanUserMapper, CloudQueryPlanUser> implements CloudQueryPlanUserService {
    @Resource
    private CloudQueryPlanService cloudQueryPlanService;
    @Resource
    private CloudQueryService cloudQueryService;
    @Override
    public CloudQueryPlanUser getByUserId(String userId) {
        // "limit 1" is appended to the SQL so that one() receives at most one row even if a user
        // has several assignment rows; which row comes back is left to the database.
        return lambdaQuery().eq(CloudQueryPlanUser::getUserId, userId).last("limit 1").one();
    }
}
