/*
 * Stores and looks up display configuration records keyed by a data table ID, using MyBatis-Plus
 * lambda queries on the tableId column plus the inherited save and remove calls.
 */
package com.garralin.ns.onemap.lshs.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.lshs.entity.TbLSHSGraph;
import com.garralin.ns.onemap.lshs.mapper.TbLSHSGraphMapper;
import com.garralin.ns.onemap.lshs.service.TbLSHSGraphService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 要素展示 服务实现类
 * </p>
 *
 */
@Service
public class TbLSHSGraphServiceImpl extends ServiceImpl<TbLSHSGraphMapper, TbLSHSGraph> implements TbLSHSGraphService {
    @Override
    public TbLSHSGraph queryByTableId(Long tableId) {
        // Assumes at most one record per table ID: getOne returns null when none match and throws
        // if several do.
        return getOne(Wrappers.lambdaQuery(TbLSHSGraph.class).eq(TbLSHSGraph::getTableId, tableId));
    }

    @Override
    public List<TbLSHSGraph> queryByTableIds(List<Long> tableIds) {
        // Returns an empty list without querying, because an IN clause with no values would not
        // form valid SQL.
        if (tableIds == null || tableIds.size() == 0) {
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(TbLSHSGraph.class).in(TbLSHSGraph::getTableId, tableIds));
    }


    @Override
    public boolean saveOrUpdateInfo(TbLSHSGraph lshsGraph) {
        // A null argument yields false rather than reaching saveOrUpdate, which inserts when the
        // entity has no ID and updates otherwise.
        if (lshsGraph == null) {
            return false;
        }
        return saveOrUpdate(lshsGraph);
    }

    @Override
    public boolean deleteByTableId(Long tableId) {
        // Removes every record with this table ID.
        return remove(Wrappers.lambdaQuery(TbLSHSGraph.class).eq(TbLSHSGraph::getTableId, tableId));
    }
}
