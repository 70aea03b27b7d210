/*
 * Keeps FactorItem rows in a stable sequence: saving a new item puts it after all existing ones,
 * and findAll reads rows back in that order. Paging and single-row lookups pass straight through
 * to the inherited MyBatis-Plus methods.
 */
package com.garralin.ns.kjgh.service.siting;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.sitinganalysis.FactorItem;
import com.garralin.ns.kjgh.mapper.sitinganalysis.FactorItemMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
/**
 * 服务实现类
 *
 */
@RequiredArgsConstructor
public class FactorItemService extends ServiceImpl<FactorItemMapper, FactorItem> {
    public FactorItem saveOne(FactorItem factorItem) {
        // Only new items, those with an empty or null id, get an order here; an update keeps
        // whatever order the caller sent.
        if (StringUtils.isEmpty(factorItem.getId())) {
            // When the mapper's maxOrder returns null the item gets order 1; when it returns 4 the
            // item gets order 5.
            Integer maxOrder = getBaseMapper().maxOrder();

            if (maxOrder == null) {
                factorItem.setOrder(1);
            } else {
                factorItem.setOrder(maxOrder + 1);
            }
        }
        saveOrUpdate(factorItem);
        return factorItem;
    }

    public void delete(String id) {
        removeById(id);
    }

    /**
     * Same paging contract as the other services: start is the page number counted from 1, and
     * limit is the page size.
     */
    public Page<FactorItem> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<FactorItem> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<FactorItem> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                FactorItem.class
        );

        Page<FactorItem> pages = new Page<>(start, limit);
        return page(pages, queryWrapper);
    }

    public FactorItem findOne(String id) {
        return getById(id);
    }

    public List<FactorItem> findAll() {
        LambdaQueryWrapper<FactorItem> queryWrapper = Wrappers.<FactorItem>lambdaQuery();
        // Reads rows in the sequence that saveOne builds when it assigns order values.
        queryWrapper.orderByAsc(FactorItem::getOrder);
        return list(queryWrapper);
    }
}
