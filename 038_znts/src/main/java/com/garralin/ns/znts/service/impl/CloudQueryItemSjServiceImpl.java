/*
 * Follows the same flow as CloudQueryItemServiceImpl, but over CloudQueryItemSj rows: they are
 * grouped by grouptype and matched to plan items by serviceid instead of id. The result of
 * queryDefault is cached, and getUserCloudQueryItems falls back to it for users without a plan.
 * truncate empties the table through the mapper.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.CloudQueryItemSj;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.znts.entity.CloudQueryPlanUser;
import com.garralin.ns.znts.mapper.CloudQueryItemSjMapper;
import com.garralin.ns.znts.service.CloudQueryItemSjService;
import com.garralin.ns.znts.service.CloudQueryPlanItemService;
import com.garralin.ns.znts.service.CloudQueryPlanUserService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CloudQueryItemSjServiceImpl extends ServiceImpl<CloudQueryItemSjMapper, CloudQueryItemSj> implements CloudQueryItemSjService {

    @Resource
    private CloudQueryPlanUserService cloudQueryPlanUserService;

    @Resource
    private CloudQueryPlanItemService cloudQueryPlanItemService;

    /**
     * Spring caches this list in the "defaultCloudQueryItemSj" cache. With no arguments, every
     * call shares one key, so rows changed later, including by truncate, are not seen through a
     * cached call until that entry expires or is evicted.
     */
    @Override
    @Cacheable(value = "defaultCloudQueryItemSj")
    public List<CloudQueryItemSj> queryDefault() {
        return queryByGroupTypeOrAll("基础查询");
    }

    @Override
    public List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType) {
        // A null or blank groupType returns every row; no sort is applied here, unlike the general
        // item service.
        if (StringUtils.isBlank(groupType)) {
            return lambdaQuery().list();
        }
        return lambdaQuery().eq(CloudQueryItemSj::getGrouptype, groupType).list();
    }

    @Override
    public List<CloudQueryItemSj> getUserCloudQueryItems(String userId, String wkt, String group) {
        CloudQueryPlanUser cloudQueryPlanUser = cloudQueryPlanUserService.getByUserId(userId);
        if (cloudQueryPlanUser == null) {
            return queryDefault();
        }
        if (StringUtils.isNotBlank(wkt)) {
            this.cloudQueryPlanUserService.updateUserCloudQueryPlan(wkt, cloudQueryPlanUser);
        }
        List<CloudQueryItemSj> cloudQueryItems = queryByGroupTypeOrAll(group);
        List<CloudQueryPlanItem> cloudQueryPlanItems = cloudQueryPlanItemService.queryByPlanId(cloudQueryPlanUser.getPlanId());
        if (!CollectionUtils.isEmpty(cloudQueryPlanItems)) {
            // Hidden items match on serviceid, the value that editPlanDetail stores as itemId for
            // type 2 rows. Example: the plan hides "s1" and the rows have serviceids s1 and s2, so
            // only s2 remains.
            cloudQueryItems = cloudQueryItems.stream().filter(cloudQueryItem -> cloudQueryPlanItems.stream().noneMatch(cloudQueryPlanItem -> cloudQueryPlanItem.getItemId().equals(cloudQueryItem.getServiceid()))).collect(Collectors.toList());
        }
        return cloudQueryItems;
    }

    @Override
    public void truncate() {
        this.baseMapper.truncate();
    }
}
