/*
 * Reads the CloudQueryItemSj table with MyBatis-Plus lambda queries and narrows it for a user's
 * plan. The group-type queries are the core filter: a blank group returns every row, and
 * queryDefault reuses the one-argument form with the basic-query group, caching the result in
 * defaultCloudQueryItemSj. getUserCloudQueryItems and getService both load a plan's items through
 * CloudQueryPlanItemService and remove rows whose serviceid matches a plan item id. The first
 * finds the plan through the user's saved plan link. The second is given a plan id and first
 * limits rows to the plan's dtspId and the requested layers.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.CloudQueryItemSj;
import com.garralin.ns.znts.entity.CloudQueryPlan;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.smart.znts.mapper.CloudQueryItemSjMapper;
import com.garralin.ns.smart.znts.service.CloudQueryItemSjService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanUserService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CloudQueryItemSjServiceImpl extends ServiceImpl<CloudQueryItemSjMapper, CloudQueryItemSj> implements CloudQueryItemSjService {
    @Resource
    private CloudQueryPlanUserService cloudQueryPlanUserService;
    @Resource
    private CloudQueryPlanService cloudQueryPlanService;
    @Resource
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    @Override
    @Cacheable(cacheNames = "defaultCloudQueryItemSj")
    public List<CloudQueryItemSj> queryDefault() {
        // 返回默认数据
        return queryByGroupTypeOrAll("基础查询");

    }

    @Override
    public List<CloudQueryItemSj> queryALL() {
        return lambdaQuery().list();
    }

    @Override
    public List<CloudQueryItemSj> queryByDtsp(String dtspId) {
        return lambdaQuery().eq(CloudQueryItemSj::getDtspid, dtspId).list();
    }

    @Override
    public List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType) {
        // A blank or null group type means no filter, so the whole table is returned.
        if (StringUtils.isBlank(groupType)) {
            return lambdaQuery().list();
        } else {
            return lambdaQuery().eq(CloudQueryItemSj::getGrouptype, groupType).list();
        }
    }
    @Override
    public List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType,String layers) {
        // With a blank group the layers argument is ignored and every row is returned.
        if (StringUtils.isBlank(groupType)) {
            return lambdaQuery().list();
        } else {
            LambdaQueryChainWrapper<CloudQueryItemSj> lambdaQuery = lambdaQuery();
            // With group G and layers "a,b", rows must have grouptype G and a servicealias of a or
            // b.
            if(StringUtils.isNotBlank(layers)) {
                String[] names = layers.split(",");
                // The conditions are added to the same wrapper that the list call after the
                // if/else runs.
                lambdaQuery.eq(CloudQueryItemSj::getGrouptype, groupType).in(CloudQueryItemSj::getServicealias, names);
            }else if(StringUtils.isNotBlank(groupType)) {
                return lambdaQuery().eq(CloudQueryItemSj::getGrouptype, groupType).list();
            }
            return lambdaQuery.list();
        }
    }

    @Override
    public List<CloudQueryItemSj> getUserCloudQueryItems(String userId, String wkt, String group, String layers) {
        // 查看用户最近使用方案，没有则使用默认
        CloudQueryPlanUser cloudQueryPlanUser = cloudQueryPlanUserService.getByUserId(userId);

        // Only a missing plan link sends the user to the cached defaults; group and layers are not
        // applied in that case.
        if (cloudQueryPlanUser == null) {
            // 未保存过方案使用默认方案
            // 查询默认数据
            return queryDefault();
        }
        //查询按以下条件筛选后的图层集合
        List<CloudQueryItemSj> cloudQueryItems = queryByGroupTypeOrAll(group,layers);
        // 去除方案中存在的图层
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanId(cloudQueryPlanUser.getPlanId());
        if (!CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            // 去除用户方案中存在的图层
            cloudQueryItems = cloudQueryItems.stream().filter(cloudQueryItem ->
                            cloudQueryPlanItems.stream().noneMatch(cloudQueryPlanItem -> cloudQueryPlanItem.getItemId().equals(cloudQueryItem.getServiceid()))).
                    collect(Collectors.toList());
        }
        // 返回数据
        return cloudQueryItems;
    }

    @Override
    public List<CloudQueryItemSj> getService(String planId, List<String> wkt, List<String> layers) {
        CloudQueryPlan plan=cloudQueryPlanService.getById(planId);
        // The plan's dtspId selects candidate rows, which are then kept only when their serviceid
        // is in layers; layers [s1,s2] against rows s1 and s3 leaves s1.
        List<CloudQueryItemSj> cloudQueryItems = lambdaQuery().eq(CloudQueryItemSj::getDtspid, plan.getDtspId()).list();
        cloudQueryItems = cloudQueryItems.stream().filter(f -> layers.contains(f.getServiceid())).collect(Collectors.toList());
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanId(planId);
        if (!CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            // Item ids are collected once so that each row is tested with a single contains call,
            // dropping services the plan already holds.
            List<String> itemIds = cloudQueryPlanItems.stream().map(m->m.getItemId()).collect(Collectors.toList());
            cloudQueryItems = cloudQueryItems.stream().filter(f -> !itemIds.contains(f.getServiceid())).collect(Collectors.toList());
        }
        return cloudQueryItems;
    }

    @Override
    public void truncate() {
        // Delegates to the mapper; no cache is evicted here, so the defaultCloudQueryItemSj entry
        // is left as it was.
        baseMapper.truncate();
    }
}
