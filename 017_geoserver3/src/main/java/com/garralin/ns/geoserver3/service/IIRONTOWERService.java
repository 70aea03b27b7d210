/*
 * Declares an existence check and a tower query that takes a parameter map plus a service name.
 */
package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 联动树网塔一张图调用
 **/
public interface IIRONTOWERService {
    boolean checkIsExist(String serviceName);
    JSONObject queryTowers(Map<String, Object> param, String serviceName);
}
