/*
 * Declares a set of calls that share one shape, a parameter map plus a service name in and a
 * fastjson object out, beside a boolean existence check.
 */
package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface IJZCXService {

    /**
     * Returns only a boolean, so no reason is given when a service is not found.
     */
    boolean checkIsExist(String serviceName);

    JSONObject queryByBiz(Map<String, Object> param, String serviceName);

    JSONObject queryWhole(Map<String, Object> param, String serviceName);

    JSONObject queryFields(Map<String, Object> param, String serviceName);

    JSONObject yzfxAnalysis(Map<String, Object> param, String serviceName);

    JSONObject queryDetail(Map<String, Object> param, String serviceName);

    JSONObject queryMedias(Map<String, Object> param, String serviceName);

    JSONObject queryPhotos(Map<String, Object> param, String serviceName);

    /**
     * This overload also takes a server URL, an application id and an access key.
     */
    JSONObject queryPhotos(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey);

    JSONObject queryUsers(Map<String, Object> param, String serviceName);

    JSONObject statUsers(Map<String, Object> param, String serviceName);
}
