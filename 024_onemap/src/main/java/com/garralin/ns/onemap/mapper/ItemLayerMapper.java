/*
 * Pages ItemLayer rows in two ways, for online query and for overlay statistics, each taking a
 * filter ItemLayer bound as itemLayer.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.entity.ItemLayer;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("ItemLayerMapper")
public interface ItemLayerMapper extends BaseMapper<ItemLayer> {
    /**
     * The leading Page argument lets MyBatis-Plus pagination apply the row limit and fill in the
     * total.
     */
    IPage<ItemLayer> onlineQueryLayerList(Page<ItemLayer> page, @Param("itemLayer") ItemLayer itemLayer);

    IPage<ItemLayer> superpositionOfStatisticsLayerList(Page<ItemLayer> page, @Param("itemLayer") ItemLayer itemLayer);
}
