/*
 * Lists cloud-query items from the item table and narrows them for one user. queryByTagOrAll
 * builds the query from an optional tag filter and an optional display filter, sorted by order.
 * queryDefault fixes the tag to the basic group. getUserCloudQueryItems picks between these two by
 * whether the user has a plan row, then drops the items that the user's plan hides.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.CloudQueryItem;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.znts.mapper.CloudQueryItemMapper;
import com.garralin.ns.znts.service.CloudQueryItemService;
import com.garralin.ns.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.znts.service.CloudQueryPlanUserService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CloudQueryItemServiceImpl extends ServiceImpl<CloudQueryItemMapper, CloudQueryItem> implements CloudQueryItemService {

    @Resource
    private CloudQueryPlanUserService cloudQueryPlanUserService;

    @Resource
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    @Override
    public List<CloudQueryItem> queryDefault(Integer displaySet) {
        // Uses the same name as the default plan that CloudQueryPlanServiceImpl.queryDefault looks
        // up.
        return queryByTagOrAll("基础查询", displaySet);
    }

    @Override
    public List<CloudQueryItem> queryByTagOrAll(String tag, Integer displaySet) {
        LambdaQueryChainWrapper<CloudQueryItem> lambdaQuery = lambdaQuery();
        // A null or blank tag adds no condition, so every tag is returned; in the same way, a null
        // displaySet skips the display filter.
        if (StringUtils.isNotBlank(tag)) {
            lambdaQuery = lambdaQuery.eq(CloudQueryItem::getTag, tag);
        }
        if (displaySet != null) {
            lambdaQuery = lambdaQuery.eq(CloudQueryItem::getDisplaySet, displaySet);
        }
        return lambdaQuery.orderByAsc(CloudQueryItem::getOrder).list();
    }

    @Override
    public List<CloudQueryItem> getUserCloudQueryItems(String userId, String wkt, String group, Integer displaySet) {

        CloudQueryPlanUser cloudQueryPlanUser = cloudQueryPlanUserService.getByUserId(userId);
        // Users without a plan row get only the basic items; on this path the group argument and
        // wkt are ignored.
        if (cloudQueryPlanUser == null) {
            return queryDefault(displaySet);
        }

        // The plan row is updated with wkt before the items are read; what that update changes is
        // decided in CloudQueryPlanUserService.
        if (StringUtils.isNotBlank(wkt)) {
            this.cloudQueryPlanUserService.updateUserCloudQueryPlan(wkt, cloudQueryPlanUser);
        }

        List<CloudQueryItem> cloudQueryItems = queryByTagOrAll(group, displaySet);
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanId(cloudQueryPlanUser.getPlanId());
        if (!CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            // Drops every item whose id equals some plan item's itemId, comparing plan items of
            // both types. Example: the plan hides "a" and "b" and the query returns a, b, c, so
            // only c is left. A plan with no item rows leaves the list as queried.
            cloudQueryItems = cloudQueryItems.stream().filter(cloudQueryItem -> cloudQueryPlanItems.stream().noneMatch(cloudQueryPlanItem -> cloudQueryPlanItem.getItemId().equals(cloudQueryItem.getId()))).collect(Collectors.toList());
        }
        return cloudQueryItems;
    }
}
