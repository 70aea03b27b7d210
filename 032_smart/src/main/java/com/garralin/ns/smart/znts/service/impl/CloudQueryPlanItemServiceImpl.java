/*
 * Looks up the items that belong to a cloud-query plan with MyBatis-Plus lambda queries, returning
 * either every item of a plan or only those of one item type; both item services call
 * queryByPlanId to find the entries they exclude.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.smart.znts.mapper.CloudQueryPlanItemMapper;
import com.garralin.ns.smart.znts.service.CloudQueryPlanItemService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CloudQueryPlanItemServiceImpl extends ServiceImpl<CloudQueryPlanItemMapper, CloudQueryPlanItem> implements CloudQueryPlanItemService {

    @Override
    public List<CloudQueryPlanItem> queryByPlanId(String planId) {
        return lambdaQuery().eq(CloudQueryPlanItem::getPlanId, planId).list();
    }

    @Override
    public List<CloudQueryPlanItem> queryByPlanIdAndType(String planId, int type) {
        // The two conditions are combined with AND, so only items of this plan that also have the
        // given type match.
        return lambdaQuery().eq(CloudQueryPlanItem::getPlanId, planId)
                .eq(CloudQueryPlanItem::getItemType, type).list();
    }
}
