/*
 * Declares drone calls that each pair a parameter map with a service name and return a fastjson
 * object, beside an existence check that answers only yes or no.
 */
package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 无人机轨迹管理服务调用
 */
public interface IDroneService {
    boolean checkIsExist(String serviceName);
    JSONObject queryList(Map<String, Object> param, String serviceName);
    JSONObject getLiveUrl(Map<String, Object> param, String serviceName);
    JSONObject getDroneOnOff(Map<String, Object> param, String serviceName);
}
