/*
 * Service view of plan items: every item of a plan, or only those of one type.
 */
package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQueryPlanItem;

import java.util.List;

public interface CloudQueryPlanItemService extends IService<CloudQueryPlanItem> {

    List<CloudQueryPlanItem> queryByPlanId(String planId);

    /**
     * type is a primitive int, so callers cannot pass null.
     */
    List<CloudQueryPlanItem> queryByPlanIdAndType(String planId,int type);
}
