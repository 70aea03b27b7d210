/*
 * Declares an existence check and two queries returning either a list of raw maps or one JSON
 * object.
 */
package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface IQueryService {

    boolean checkIsExist(String serviceName);

    List<Map> analysis(Map<String, Object> param, String serviceName);

    /**
     * Takes no service name; everything it needs must come in the parameter map.
     */
    JSONObject analysisCustomDatasource(Map<String, Object> param);

}
