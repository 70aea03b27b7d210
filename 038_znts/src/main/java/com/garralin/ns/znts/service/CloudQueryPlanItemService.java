/*
 * Service that reads the items configured in a cloud query plan, by plan id and optionally by
 * type.
 */
package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryPlanItem;

import java.util.List;

/**
 * <p>
 * 云查询方案配置表 服务类
 * </p>
 *
 */
public interface CloudQueryPlanItemService extends IService<CloudQueryPlanItem> {

    List<CloudQueryPlanItem> queryByPlanId(String planId);

    /**
     * type is a primitive int here, while the mapper's selectByPlanIdByType takes a nullable
     * Integer.
     */
    List<CloudQueryPlanItem> queryByPlanIdAndType(String planId, int type);
}
