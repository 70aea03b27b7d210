/*
 * Stores graph settings per table on top of MyBatis-Plus's ServiceImpl. Every table-scoped query
 * filters TbGLFXGraph rows on their tableId column through a lambda wrapper. Reads go through the
 * inherited getOne and list methods, and writes go through saveOrUpdate and remove, so none of the
 * methods here write SQL.
 */
package com.garralin.ns.onemap.glfx.service.imp;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.glfx.entity.TbGLFXGraph;
import com.garralin.ns.onemap.glfx.mapper.TbGLFXGraphMapper;
import com.garralin.ns.onemap.glfx.service.TbGLFXGraphService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TbGLFXGraphServiceImpl extends ServiceImpl<TbGLFXGraphMapper, TbGLFXGraph> implements TbGLFXGraphService {
    @Override
    public TbGLFXGraph queryByTableId(Long tableId) {
        // MyBatis-Plus's getOne(wrapper) throws when more than one row matches, so callers rely on
        // at most one graph per table id.
        return getOne(Wrappers.lambdaQuery(TbGLFXGraph.class).eq(TbGLFXGraph::getTableId, tableId));
    }

    @Override
    public List<TbGLFXGraph> queryByTableIds(List<Long> tableIds) {
        // A null or empty id list returns a new empty list without a query, which avoids building
        // an empty IN clause.
        if (tableIds == null || tableIds.size() == 0){
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(TbGLFXGraph.class).in(TbGLFXGraph::getTableId, tableIds));
    }

    @Override
    public boolean saveOrUpdateInfo(TbGLFXGraph glfxGraph) {
        if (glfxGraph == null){
            return false;
        }
        return saveOrUpdate(glfxGraph);
    }

    @Override
    public boolean deleteByTableId(Long tableId) {
        // Removes every graph row for the table and returns true only when at least one row was
        // deleted.
        return remove(Wrappers.lambdaQuery(TbGLFXGraph.class).eq(TbGLFXGraph::getTableId, tableId));
    }
}
