/*
 * Selects the cloud-query items offered to a user. queryByTagOrAll builds an optional tag and
 * display-set filter sorted by the order column, and queryDefault applies it with the basic-query
 * tag. getUserCloudQueryItems resolves the user's plan, falling back to a plan id from
 * CloudQueryPlanService, and returns the default items when no plan id exists. Otherwise it asks
 * the mapper for items by layer names, group and display set, then drops items whose id already
 * appears as an item id in that plan.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.smart.znts.mapper.CloudQueryItemMapper;
import com.garralin.ns.smart.znts.service.CloudQueryItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanService;
import com.garralin.ns.smart.znts.service.CloudQueryPlanUserService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CloudQueryItemServiceImpl extends ServiceImpl<CloudQueryItemMapper, CloudQueryItem> implements CloudQueryItemService {

    @Resource
    private CloudQueryPlanUserService cloudQueryPlanUserService;

    @Resource
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    @Resource
    private CloudQueryPlanService cloudQueryPlanService;

    @Override
    public List<CloudQueryItem> queryDefault(Integer displaySet) {
        return queryByTagOrAll("基础查询", displaySet);
    }

    @Override
    public List<CloudQueryItem> queryByTagOrAll(String tag, Integer displaySet) {
        // Each condition is added only when its argument is given, so a blank tag together with a
        // null displaySet returns every item, still sorted by order.
        LambdaQueryChainWrapper<CloudQueryItem> lambdaQuery = lambdaQuery();
        if (StringUtils.isNotBlank(tag)) {
            lambdaQuery = lambdaQuery.eq(CloudQueryItem::getTag, tag);
        }
        if (displaySet != null) {
            lambdaQuery = lambdaQuery.eq(CloudQueryItem::getDisplaySet, displaySet);
        }
        return lambdaQuery.orderByAsc(CloudQueryItem::getOrder).list();
    }


    @Override
    public List<CloudQueryItem> getUserCloudQueryItems(String userId, String wkt, String group, String layers, Integer displaySet) {
        //1.查询用户最近方案，无方案使用默认方案
        CloudQueryPlanUser cloudQueryPlanUser = cloudQueryPlanUserService.getByUserId(userId);
        // A user with no saved plan link falls back to the plan id from getPlanIdByToken; a blank
        // id from either source leads to the default items below.
        String planId = cloudQueryPlanUser == null ? cloudQueryPlanService.getPlanIdByToken() : cloudQueryPlanUser.getPlanId();
        if (StringUtils.isBlank(planId)) {
            // 使用默认查询项
            return queryDefault(displaySet);
        }
        //2、查询图层目录
        List<String> layerlist = null;
        // layerlist stays null for an empty string, while "a,b" becomes ["a","b"]; names are split
        // on commas without trimming.
        if (StringUtils.isNotEmpty(layers)) {
            layerlist = Arrays.asList(layers.split(","));
        }
        List<CloudQueryItem> cloudQueryItems = baseMapper.queryItemByNameTime2Tag(layerlist, group, displaySet);
        // 去除方案中存在的目录和图层
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanId(planId);
        if (!CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            // 去除目录
            cloudQueryItems = cloudQueryItems.stream().filter(cloudQueryItem -> {
                // Keeps an item only if no plan item's itemId equals its id; with plan items 3 and
                // 5, items 3 and 5 are removed and the rest keep mapper order.
                boolean flag = cloudQueryPlanItems.stream().noneMatch(cloudQueryPlanItem -> cloudQueryPlanItem.getItemId().equals(cloudQueryItem.getId()));
                return flag;
            }).collect(Collectors.toList());

        }
        // 返回数据
        return cloudQueryItems;
    }


}
