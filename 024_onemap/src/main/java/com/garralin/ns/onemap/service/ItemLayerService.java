/*
 * Layer query service built on MyBatis-Plus CRUD; both list methods take an ItemLayer as the query
 * example and return a MyBatis-Plus IPage of matching layers.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.ItemLayer;

/**
 * 图层服务服务类
 */
public interface ItemLayerService extends IService<ItemLayer> {
    IPage<ItemLayer> onlineQueryLayerList(ItemLayer itemLayer);

    /*
     *@description 叠加分析和统计分析tab中图层查询列表
     *@return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.onemap.entity.ItemLayer>
     */
    IPage<ItemLayer> superpositionOfStatisticsLayerList(ItemLayer itemLayer);
}
