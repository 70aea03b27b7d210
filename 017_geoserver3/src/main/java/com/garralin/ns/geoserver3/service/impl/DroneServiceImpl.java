/*
 * Forwards drone requests to the remote engine over HTTP. Each public call runs the config check,
 * stamps the application id and a default saverecord flag into the caller's map, posts the map as
 * JSON to /rest/drone/{service}/{action} with the access key in an access-token header, and
 * returns the parsed body without inspecting it. An empty body raises RuntimeException; the
 * service name is percent-encoded as a single path segment first.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.service.IDroneService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无人机轨迹管理服务调用
 */
@Service
public class DroneServiceImpl implements IDroneService {
    private static final Logger log = LoggerFactory.getLogger(DroneServiceImpl.class);
    private String RequestMapping = "/rest/manage/yzfx";
    /**
     * Prefix for every endpoint built below; the encoded service name and the action follow it.
     */
    private String analysisMapping = "/rest/drone";
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Override
    public boolean checkIsExist(String serviceName) {
        return false;
    }

    @Override
    public JSONObject queryList(Map<String, Object> param, String serviceName) {
        // Runs before any setting is read, so whatever it enforces holds for the values used
        // below.
        geoserver3ConfigService.check();
        // Mutates the caller's map: ApplicationGUID is always overwritten, while saverecord keeps
        // any value the caller supplied.
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord",geoserver3ConfigService.saveRecord());
        }
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping + "/" + encodePathSegment(serviceName) + "/queryList";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        // The parsed body is returned whatever its status code; only an empty body counts as
        // failure.
        if (!StringUtils.isEmpty(responseStr)) {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
        throw new RuntimeException("分析服务引擎：网络请求失败");
    }

    /**
     * Same request flow as queryList; only the trailing action segment differs.
     */
    @Override
    public JSONObject getLiveUrl(Map<String, Object> param, String serviceName) {
        geoserver3ConfigService.check();
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord",geoserver3ConfigService.saveRecord());
        }
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping + "/" + encodePathSegment(serviceName) + "/getLiveUrl";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (!StringUtils.isEmpty(responseStr)) {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
        throw new RuntimeException("分析服务引擎：网络请求失败");
    }

    /**
     * Same flow again, with the action getDroneOnOff.
     */
    @Override
    public JSONObject getDroneOnOff(Map<String, Object> param, String serviceName) {
        geoserver3ConfigService.check();
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord",geoserver3ConfigService.saveRecord());
        }
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping + "/" + encodePathSegment(serviceName) + "/getDroneOnOff";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (!StringUtils.isEmpty(responseStr)) {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
        throw new RuntimeException("分析服务引擎：网络请求失败");
    }

    /**
     * Encodes a value for one URL path segment. URLEncoder produces form encoding, where a literal
     * '+' is already %2B, so the replace only turns spaces into %20; dots become %2E so names like
     * "." or ".." are not read as dot segments. E.g. "my svc.v2" becomes "my%20svc%2Ev2", and null
     * becomes "null".
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
