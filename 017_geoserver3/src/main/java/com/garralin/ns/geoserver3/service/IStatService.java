/*
 * Declares an existence check and an analysis call that returns a list of raw maps for a named
 * service.
 */
package com.garralin.ns.geoserver3.service;

import java.util.List;
import java.util.Map;

public interface IStatService {
    /**
     * 服务是否存在
     * @param serviceName
     * @return
     */
    boolean checkIsExist(String serviceName);

    List<Map> analysis(Map<String, Object> param, String serviceName);
}
