/*
 * Client for the remote statistics engine, under the /rest/manage/stat and /rest/stat prefixes.
 * checkIsExist reports whether a named statistics service exists. analysis runs the config check
 * and adds ApplicationGUID and a default saverecord to the caller's map, changing it in place. It
 * then posts the map as JSON, with the configured access key in an access-token header, to the
 * encoded service name, and returns the Results array as a list of maps.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IStatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatServiceImpl implements IStatService {
    private static final Logger log = LoggerFactory.getLogger(StatServiceImpl.class);

    /**
     * Management path prefix, used only by checkIsExist.
     */
    private String RequestMapping = "/rest/manage/stat";
    /**
     * Analysis path prefix; the encoded service name is appended as its last segment.
     */
    private String analysisMapping = "/rest/stat";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    /**
     * An empty body yields false. A success StatusCode yields Results. Any other code is logged
     * and thrown as a RuntimeException with Message.
     */
    @Override
    public boolean checkIsExist(String serviceName) {
        String url = this.geoserver3ConfigService.getUrl();
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String findUrl = url + this.RequestMapping + "/checkIsExist?serviceName=" + serviceName;
        String responseStr = HttpRequest.get(findUrl)
                .header("access-token", accessKey)
                .execute()
                .body();
        if (StringUtils.isEmpty(responseStr)) {
            return false;
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
                return responseObj.getBoolean("Results");
            } else {
                log.error(responseObj.getString("Message"));
                throw new RuntimeException(responseObj.getString("Message"));
            }
        }
    }

    /**
     * Throws on an empty body or a non-success StatusCode, and returns null when Results is empty.
     * Otherwise it parses Results as a JSON array with one Map per element.
     */
    @Override
    public List<Map> analysis(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        // ApplicationGUID is always replaced, while a saverecord already in the map is kept.
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }

        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName);
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl)
                .header("access-token", accessKey)
                .body(paramMapStr)
                .execute()
                .body();
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
                String resultStr = responseObj.getString("Results");
                // A missing or empty Results gives null rather than an empty list, so callers must
                // handle both.
                if (StringUtils.isEmpty(resultStr)) {
                    return null;
                } else {
                    List<Map> results = JSONArray.parseArray(resultStr, Map.class);
                    return results;
                }
            } else {
                log.error(responseObj.getString("Message"));
                throw new RuntimeException(responseObj.getString("Message"));
            }
        }
    }

    /**
     * Spaces become %20 and dots %2E after form encoding, so a name like 'a b.c' stays a single
     * segment, 'a%20b%2Ec'.
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
