/*
 * Reads the per-plan rows that mark items as hidden for a plan, returning either all of a plan's
 * rows or only those of one item type.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;
import com.garralin.ns.znts.mapper.CloudQueryPlanItemMapper;
import com.garralin.ns.znts.service.CloudQueryPlanItemService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CloudQueryPlanItemServiceImpl extends ServiceImpl<CloudQueryPlanItemMapper, CloudQueryPlanItem> implements CloudQueryPlanItemService {
    @Override
    public List<CloudQueryPlanItem> queryByPlanId(String planId) {
        return lambdaQuery().eq(CloudQueryPlanItem::getPlanId, planId).list();
    }


    /**
     * Type 1 marks rows taken from tb_cloud_query_item and type 2 marks rows from
     * tb_cloud_query_item_sj, as editPlanDetail writes them.
     */
    @Override
    public List<CloudQueryPlanItem> queryByPlanIdAndType(String planId, int type) {
        return lambdaQuery().eq(CloudQueryPlanItem::getPlanId, planId)
                .eq(CloudQueryPlanItem::getItemType, type).list();
    }
}
