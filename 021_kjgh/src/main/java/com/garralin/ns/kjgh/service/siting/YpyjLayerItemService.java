/*
 * Stores YpyjLayerItem rows and reads them back in pages, by a list of ids, one at a time, or all
 * sorted by order. Unlike FactorItemService, saving does not assign an order, so the caller must
 * set it.
 */
package com.garralin.ns.kjgh.service.siting;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.sitinganalysis.YpyjLayerItem;
import com.garralin.ns.kjgh.mapper.sitinganalysis.YpyjLayerItemMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
/**
 * 服务实现类
 *
 */
@RequiredArgsConstructor
public class YpyjLayerItemService extends ServiceImpl<YpyjLayerItemMapper, YpyjLayerItem> {
    /**
     * Returns the instance that was passed in, after saveOrUpdate has inserted or updated it.
     */
    public YpyjLayerItem saveOne(YpyjLayerItem ypyjLayerItem) {
        saveOrUpdate(ypyjLayerItem);
        return ypyjLayerItem;
    }

    public void delete(String id) {
        removeById(id);
    }

    /**
     * start is the page number counted from 1, and limit is the page size.
     */
    public Page<YpyjLayerItem> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<YpyjLayerItem> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<YpyjLayerItem> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                YpyjLayerItem.class
        );

        Page<YpyjLayerItem> pages = new Page<>(start, limit);
        return page(pages, queryWrapper);
    }

    public List<YpyjLayerItem> queryByIds(List<String> ids) {
        // Ids with no row are simply left out, so the result can be shorter than the input. No
        // ordering is applied, so the result need not follow the order of the ids.
        return listByIds(ids);
    }

    public YpyjLayerItem findOne(String id) {
        return getById(id);
    }

    public List<YpyjLayerItem> findAll() {
        LambdaQueryWrapper<YpyjLayerItem> queryWrapper = Wrappers.<YpyjLayerItem>lambdaQuery();
        // Sorts ascending by order; rows that share an order value have no defined sequence among
        // themselves.
        queryWrapper.orderByAsc(YpyjLayerItem::getOrder);
        return list(queryWrapper);
    }
}
