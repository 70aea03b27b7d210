/*
 * Contract for region lookups on RegionHot records. It covers children by parent code, trees,
 * shapes as JTS geometries, keyword and name searches, a point lookup and code chains. It can also
 * add and delete a record.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.geo.domain.RegionHot;
import com.garralin.ns.sys.dto.RegionDTO;
import com.garralin.ns.sys.dto.RegionOriginResponse;

import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;

public interface IRegionHotService {


    List<RegionHot> queryRegionByPCode(String pCode);

    List<RegionHot> queryRegionTreeByPCode(String pCode);

    List<RegionHot> queryRegionTreeLevel12();

    Geometry queryShapeByCode(String code);

    List<RegionHot> queryAllRegionsByPcode(String pCode);

    List<RegionHot> queryPACRegionByPCode(String pCode);

    RegionHot queryRegionByCode(String code);

    List<RegionHot> queryProviceBypCode(String pCode);

    List<RegionHot> queryProviceBypKeyWord(String pCode, String q);

    List<RegionHot> queryAllData(String q, List<Integer> levelList);

    /**
     * Finds the region at a longitude and latitude at the given level, wrapped in a
     * RegionOriginResponse.
     */
    RegionOriginResponse queryRegionByGeom(double longitude, double latitude, int level) throws Exception;

    List<RegionHot> queryTreeData(String pCode);

    List<RegionHot> querySsxTreeData(String pCode);

    /**
     * Returns a count of children under a parent code, as an int.
     */
    int getCountChilds(String pCode);

    List<RegionDTO> queryAllSimpleShapeByProvince(String code);

    List<RegionHot> queryByName(String name);

    /**
     * The caller passes mapCache in and can reuse it across calls that build full names.
     */
    String queryAllName(RegionHot xzq, Map<String, String> mapCache);

    List<RegionHot> queryRegionChainByCode(String code);

    /**
     * addRegionHot and deleteRegionHot are the only methods here that write.
     */
    void addRegionHot(RegionHot regionHot);

    void deleteRegionHot(String id);
}
