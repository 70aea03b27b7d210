/*
 * Saves and finds MapCity records and returns the current one. It also lists city regions and
 * converts a Region to an EasyUITreeModel node.
 */
package com.garralin.ns.sys.service.mapconfig;

import com.garralin.ns.common.base.domain.EasyUITreeModel;
import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.sys.domain.mapconfig.MapCity;

import java.util.List;

public interface IMapCityService {

    MapCity save(MapCity mapCity);

    MapCity find(String id);

    List<Region> queryAllCitys();

    EasyUITreeModel convertRegion2TreeModel(Region region);

    MapCity current();
}
