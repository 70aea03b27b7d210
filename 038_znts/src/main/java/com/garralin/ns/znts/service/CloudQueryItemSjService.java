/*
 * Service for provincial cloud query result items, giving default, group-type and per-user area
 * listings plus a full clear.
 */
package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryItemSj;

import java.util.List;

/**
 * <p>
 * 省级云查询结果表 服务类
 * </p>
 *
 */
public interface CloudQueryItemSjService extends IService<CloudQueryItemSj> {

    /**
     * Takes no arguments, unlike the national queryDefault, which needs displaySet.
     */
    List<CloudQueryItemSj> queryDefault();

    List<CloudQueryItemSj> queryByGroupTypeOrAll(String groupType);

    /**
     * Takes no displaySet argument, unlike CloudQueryItemService.getUserCloudQueryItems.
     */
    List<CloudQueryItemSj> getUserCloudQueryItems(String userId, String wkt, String group);

    /**
     * Has the same name as CloudQueryItemSjMapper.truncate, which empties the whole result table.
     */
    void truncate();
}
