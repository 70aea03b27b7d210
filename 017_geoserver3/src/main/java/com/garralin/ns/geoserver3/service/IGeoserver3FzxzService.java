/*
 * Declares lookups and analysis calls that come in id-keyed and name-keyed pairs, returning
 * fastjson objects except for the typed base-info list.
 */
package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;

import java.util.List;
import java.util.Map;

public interface IGeoserver3FzxzService {
    List<TbAnalysisBaseInfo> findList();
    JSONObject findDetailById(String id);

    JSONObject findDetailByName(String name);


    /**
     * Keyed by id; analysisByName below takes the service name with the same parameter map.
     */
    JSONObject analysis(String id, Map<String, Object> param);

    JSONObject analysisByName(String serviceName, Map<String, Object> param);

    JSONArray queryLandType(String id);

    JSONObject report(String serviceId);
}
