/*
 * Reads administrative regions from the analysis engine through IAnalysisEngineService. Each
 * method sends its group id and code to a URL taken from ConstantConfig and maps the reply's
 * Results. getRegion and getRegionGeometry share queryByCode and differ only in returnGeometry and
 * WKT parsing. getAllChildren receives a tree and flattens it with flatten.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.geo.domain.RegionVersion;
import com.garralin.ns.sys.service.IAnalysisEngineService;
import com.garralin.ns.sys.service.IRegionAnalysisEngineService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.io.WKTReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分析引擎 /rest/region 的行政区：区划组（版本）、按代码取区划（可带图形 wkt）、下级与全部下级；结果在应答的 Results 中。
 */
@Service
public class RegionAnalysisEngineServiceImpl implements IRegionAnalysisEngineService {

    @Autowired
    private IAnalysisEngineService analysisEngineService;
    @Autowired
    private ConstantConfig constantConfig;

    /**
     * The region groups, or versions, need no parameters, so an empty JSON argument is sent.
     */
    public List<RegionVersion> getRegionVersions() throws Exception {
        JSONObject result = analysisEngineService.getAnalysisEngineResultByType(null, new JSONObject(), constantConfig.getQUERY_REGION_GROUP_TREE_URL());
        return result.getJSONArray("Results").toJavaList(RegionVersion.class);
    }

    @Override
    public Region getRegion(String xzqGroup, String code) throws Exception {
        return queryByCode(xzqGroup, code, false);
    }

    @Override
    public Region getRegionGeometry(String xzqGroup, String code) throws Exception {
        return queryByCode(xzqGroup, code, true);
    }

    @Override
    public List<Region> getChildren(String xzqGroup, String code) throws Exception {
        // This lookup puts groupId and pcode in the second, JSON argument. The by-code lookups put
        // their values in the first, map argument.
        JSONObject query = new JSONObject();
        query.put("groupId", xzqGroup);
        query.put("pcode", code);
        JSONObject result = analysisEngineService.getAnalysisEngineResultByType(null, query, constantConfig.getQUERY_REGION_BY_PCODE());
        return result.getJSONArray("Results").toJavaList(Region.class);
    }

    /** 全部下级，逐级展开为一列 */
    public List<Region> getAllChildren(String xzqGroup, String code) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", xzqGroup);
        param.put("code", code);
        // Here Results is a tree, and each node lists its sub-regions under "childrens".
        JSONObject result = analysisEngineService.getAnalysisEngineResultByType(param, null, constantConfig.getQUERY_ALL_REGION_TREE_BY_GROUP());
        List<Region> regions = new ArrayList<>();
        flatten(result.getJSONArray("Results"), regions);
        return regions;
    }

    /**
     * Works depth-first and adds each node before its descendants, keeping siblings in reply
     * order. For example, A with children B (child C) and D gives A, B, C, D. A null array, from a
     * missing Results or a node without "childrens", adds nothing.
     */
    private void flatten(JSONArray nodes, List<Region> regions) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            regions.add(node.toJavaObject(Region.class));
            flatten(node.getJSONArray("childrens"), regions);
        }
    }

    private Region queryByCode(String xzqGroup, String code, boolean geometry) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", xzqGroup);
        param.put("code", code);
        param.put("returnGeometry", geometry);
        // For a single code, Results is one object rather than an array, and its absence yields
        // null.
        JSONObject node = analysisEngineService.getAnalysisEngineResultByType(param, null, constantConfig.getQUERY_REGION_BY_CODE()).getJSONObject("Results");
        if (node == null) {
            return null;
        }
        Region region = node.toJavaObject(Region.class);
        // The wkt is parsed into a JTS geometry only when geometry was requested and the reply
        // carries one. A malformed wkt makes WKTReader throw a ParseException out of the method.
        if (geometry && node.getString("wkt") != null) {
            region.setShape(new WKTReader().read(node.getString("wkt")));
        }
        return region;
    }
}
