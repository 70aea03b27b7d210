/*
 * Serves two paged layer catalogue lookups for items, each a custom query on the inherited
 * baseMapper. The ItemLayer entity acts both as the filter and as the carrier of page and rows.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.ItemLayer;
import com.garralin.ns.onemap.mapper.ItemLayerMapper;
import com.garralin.ns.onemap.service.ItemLayerService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 专题图层 服务实现类
 * </p>
 */
@Service
public class ItemLayerServiceImpl extends ServiceImpl<ItemLayerMapper, ItemLayer> implements ItemLayerService {

    /**
     * 在线分析,查询图层目录列表
     */
    @Override
    public IPage<ItemLayer> onlineQueryLayerList(ItemLayer itemLayer) {
        // Starts as an empty page and is returned unchanged when page or rows is null; the mapper
        // query runs only when both are set.
        IPage<ItemLayer> itemLayerIPage = new Page<>();
        if (ObjectUtil.isNotNull(itemLayer.getPage()) && ObjectUtil.isNotNull(itemLayer.getRows())) {
            Page<ItemLayer> itemLayerPage = new Page<>(itemLayer.getPage(), itemLayer.getRows());
            itemLayerIPage = baseMapper.onlineQueryLayerList(itemLayerPage, itemLayer);
        }
        return itemLayerIPage;
    }

    /**
     * 专题叠加统计,查询图层目录列表,根据参数传值来限定图层
     */
    @Override
    public IPage<ItemLayer> superpositionOfStatisticsLayerList(ItemLayer itemLayer) {
        // Uses the same guard as onlineQueryLayerList; the mapper gets the whole ItemLayer, and
        // its fields are what limit the layers returned.
        IPage<ItemLayer> itemLayerIPage = new Page<>();
        if (ObjectUtil.isNotNull(itemLayer.getPage()) && ObjectUtil.isNotNull(itemLayer.getRows())) {
            Page<ItemLayer> itemLayerPage = new Page<>(itemLayer.getPage(), itemLayer.getRows());
            itemLayerIPage = baseMapper.superpositionOfStatisticsLayerList(itemLayerPage, itemLayer);
        }
        return itemLayerIPage;
    }
}
