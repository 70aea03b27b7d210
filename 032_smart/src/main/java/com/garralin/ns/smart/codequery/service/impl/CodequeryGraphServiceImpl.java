/*
 * Stores chart configuration rows keyed by catalog id through MyBatis-Plus. It offers lookups for
 * one catalog or many, a save that rejects null, and deletion by catalog.
 */
package com.garralin.ns.smart.codequery.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.codequery.entity.CodequeryGraph;
import com.garralin.ns.smart.codequery.mapper.CodequeryGraphMapper;
import com.garralin.ns.smart.codequery.service.CodequeryGraphService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 专题分析图表配置 IMPL
 */
@Service
public class CodequeryGraphServiceImpl extends ServiceImpl<CodequeryGraphMapper, CodequeryGraph> implements CodequeryGraphService {

    @Override
    public CodequeryGraph queryByCatalogId(String catalogId) {
        // Expects at most one chart row per catalog. MyBatis-Plus getOne with a wrapper throws by
        // default when several rows match.
        CodequeryGraph codequeryGraph = getOne(Wrappers.lambdaQuery(CodequeryGraph.class)
                .eq(CodequeryGraph::getCatalogId, catalogId));
        return codequeryGraph;
    }

    @Override
    public List<CodequeryGraph> queryByCatalogIds(List<String> catalogIds) {
        // Null or empty input returns an empty list, so no IN clause is built without values.
        if(catalogIds == null || catalogIds.size() == 0) {
            return new ArrayList<>();
        }
        return list(Wrappers.lambdaQuery(CodequeryGraph.class).in(CodequeryGraph::getCatalogId, catalogIds));
    }

    @Override
    public boolean saveOrUpdateInfo(CodequeryGraph ztfxGraph) {
        // A null graph returns false instead of reaching saveOrUpdate.
        if(ztfxGraph == null) {
            return false;
        }
        boolean isSuccess = saveOrUpdate(ztfxGraph);
        return isSuccess;
    }

    @Override
    public boolean deleteByCatalogId(String catalogId) {
        return remove(Wrappers.lambdaQuery(CodequeryGraph.class)
                .eq(CodequeryGraph::getCatalogId, catalogId));
    }
}
