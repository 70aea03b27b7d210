/*
 * Keeps a per-user quota for cloud queries. Each user row links to a plan whose optional limits
 * cap the user's running query count and running queried area. getByUserId finds a user's row.
 * updateUserCloudQueryPlan loads the plan, adds one query plus the area of the given WKT as
 * measured by CloudQueryService.calculateArea, checks both totals against the plan, and only then
 * writes the new totals back.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.znts.mapper.CloudQueryPlanUserMapper;
import com.garralin.ns.znts.service.CloudQueryPlanService;
import com.garralin.ns.znts.service.CloudQueryPlanUserService;
import com.garralin.ns.znts.service.CloudQueryService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 *
 * 云方案用户配额
 *
 */
@Service
public class CloudQueryPlanUserServiceImpl extends ServiceImpl<CloudQueryPlanUserMapper, CloudQueryPlanUser> implements CloudQueryPlanUserService {

    @Resource
    private CloudQueryPlanService cloudQueryPlanService;
    @Resource
    private CloudQueryService cloudQueryService;

    @Override
    public CloudQueryPlanUser getByUserId(String userId) {
        return lambdaQuery()
                .eq(CloudQueryPlanUser::getUserId, userId)
                .one();
    }

    @Override
    public void updateUserCloudQueryPlan(String wkt, CloudQueryPlanUser cloudQueryPlanUser) {
        // The plan is looked up by the user row's planId, so a missing plan stops the query before
        // anything is counted.
        CloudQueryPlan cloudQueryPlan = cloudQueryPlanService.getById(cloudQueryPlanUser.getPlanId());
        if (cloudQueryPlan == null) {
            throw new RuntimeException("该用户未绑定方案");
        }

        // 查询次数统计
        int queryTimes = cloudQueryPlanUser.getQueryTime() == null ? 1 : cloudQueryPlanUser.getQueryTime() + 1;
        if (cloudQueryPlan.getLimitTimes() != null) {
            // The check uses <, so with limitTimes 10 a stored count of 9 is still allowed because the
            // next count would be 10.
            if (cloudQueryPlan.getLimitTimes() < queryTimes) {
                throw new RuntimeException("该用户总查询次数超限");
            }
        }

        // Area adds up across queries: with a limit of 100, a stored 80 and a new shape of 30, the
        // total is 110, which exceeds the limit, so the method throws. calculateArea returns 0 on
        // a parse or transform failure, so such a shape adds nothing.
        double queryArea = cloudQueryPlanUser.getQueryArea() == null ? 0 : cloudQueryPlanUser.getQueryArea();
        queryArea += cloudQueryService.calculateArea(wkt);
        if (cloudQueryPlan.getLimitAreas() != null) {
            if (cloudQueryPlan.getLimitAreas() < queryArea) {
                throw new RuntimeException("该用户总查询面积超限");
            }
        }

        // Both limits are checked before these setters run, so a rejected query leaves the stored
        // counts unchanged.
        cloudQueryPlanUser.setQueryTime(queryTimes);
        cloudQueryPlanUser.setQueryArea(queryArea);
        updateById(cloudQueryPlanUser);
    }
}
