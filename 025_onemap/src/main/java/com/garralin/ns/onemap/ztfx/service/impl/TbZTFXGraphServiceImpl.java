/*
 * Reads and writes TbZTFXGraph rows through MyBatis-Plus, finding them by catalog id rather than
 * by primary key, except in saveOrUpdateInfo.
 */
package com.garralin.ns.onemap.ztfx.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXGraph;
import com.garralin.ns.onemap.ztfx.mapper.TbZTFXGraphMapper;
import com.garralin.ns.onemap.ztfx.service.TbZTFXGraphService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TbZTFXGraphServiceImpl extends ServiceImpl<TbZTFXGraphMapper, TbZTFXGraph> implements TbZTFXGraphService {

    @Override
    public TbZTFXGraph queryByCatalogId(String catalogId) {
        // getOne with a wrapper returns null when no row matches and throws when several match, so
        // this expects at most one graph per catalog.
        return getOne(Wrappers.lambdaQuery(TbZTFXGraph.class)
                .eq(TbZTFXGraph::getCatalogId, catalogId)
        );
    }

    @Override
    public List<TbZTFXGraph> queryByCatalogIds(List<String> catalogIds) {
        // Null or empty input returns a new empty list with no database call.
        if (catalogIds == null || catalogIds.size() == 0) {
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(TbZTFXGraph.class)
                .in(TbZTFXGraph::getCatalogId, catalogIds)
        );
    }

    @Override
    public boolean saveOrUpdateInfo(TbZTFXGraph ztfxGraph) {
        // A null graph returns false before saveOrUpdate, which inserts or updates depending on
        // the entity's id.
        if (ztfxGraph == null) {
            return false;
        }
        return saveOrUpdate(ztfxGraph);
    }

    @Override
    public boolean deleteByCatalogId(String catalogId) {
        // Removes every graph row of the catalog; the result is true only if at least one row was
        // deleted.
        return remove(Wrappers.lambdaQuery(TbZTFXGraph.class)
                .eq(TbZTFXGraph::getCatalogId, catalogId)
        );
    }

}
