package com.garralin.ns.sys.service;

import com.garralin.ns.geo.domain.Region;

import java.util.List;

/**
 * Regions of a region group held by the analysis engine.
 */
public interface IRegionAnalysisEngineService {

    Region getRegion(String xzqGroup, String code) throws Exception;

    Region getRegionGeometry(String xzqGroup, String code) throws Exception;

    List<Region> getChildren(String xzqGroup, String code) throws Exception;
}
