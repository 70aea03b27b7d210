/*
 * Client for a remote jzcx analysis engine. Most query methods post the caller's parameter map as
 * JSON to {configured URL}/rest/jzcx/{encoded service name}/{operation}, with the configured
 * access key in an access-token header, and return the parsed JSON reply. Before posting, those
 * methods run the config check and add ApplicationGUID to the map in place; all of them except
 * queryFields also add saverecord when the caller omitted it. encodePathSegment keeps the service
 * name a single path segment. A second queryPhotos overload posts to a URL the caller gives, and
 * isConfiguredServer decides whether the configured access key may be attached to it.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3GrantService;
import com.garralin.ns.geoserver3.service.IJZCXService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JZCXServiceImpl implements IJZCXService {
    private static final Logger log = LoggerFactory.getLogger(JZCXServiceImpl.class);

    /**
     * Management path prefix, used only by checkIsExist.
     */
    private String RequestMapping = "/rest/manage/yzfx";
    /**
     * Prefix for every analysis endpoint that is built from a service name.
     */
    private String analysisMapping = "/rest/jzcx";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Autowired
    private IGeoserver3GrantService geoserver3GrantService;

    /**
     * An empty body yields false. A success StatusCode yields Results. Any other code is logged
     * and thrown as a RuntimeException with the reply's Message.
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

    @Override
    public JSONObject queryByBiz(Map<String, Object> param, String serviceName){
        return null;
    }

    @Override
    public JSONObject queryWhole(Map<String, Object> param, String serviceName){
        return null;
    }

    /**
     * Unlike the other posting methods here, this one sets only ApplicationGUID and adds no
     * saverecord default.
     */
    @Override
    public JSONObject queryFields(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());

        String url = this.geoserver3ConfigService.getUrl();
        // The service name is percent-encoded so it stays one path segment; for example 'my layer'
        // becomes 'my%20layer'.
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/queryFields";
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl)
                .header("access-token", accessKey)
                .body(paramMapStr)
                .execute()
                .body();
        // Only an empty body is treated as a network failure. A parsed reply whose StatusCode
        // signals an error is returned as-is for the caller to inspect.
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
    }

    /**
     * Posts to the /yzfx endpoint. A saverecord the caller already put in the map overrides the
     * configured default.
     */
    @Override
    public JSONObject yzfxAnalysis(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }

        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/yzfx";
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
            return responseObj;
        }
    }

    /**
     * Same flow as yzfxAnalysis, posting to the /queryDetail endpoint.
     */
    @Override
    public JSONObject queryDetail(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }
        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/queryDetail";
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
            return responseObj;
        }
    }

    /**
     * Same flow as yzfxAnalysis, posting to the /queryMedias endpoint.
     */
    @Override
    public JSONObject queryMedias(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }
        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/queryMedias";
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
            return responseObj;
        }
    }

    /**
     * Posts to /queryPhotos under the configured server; the overload below takes a full URL
     * instead.
     */
    @Override
    public JSONObject queryPhotos(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }
        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/queryPhotos";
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
            return responseObj;
        }
    }

    /**
     * Posts to a full serverUrl supplied by the caller instead of one built from the configured
     * base, and runs no config check. An empty ApplicationGUID falls back to the configured one.
     * An empty accessKey is replaced by the configured key only when isConfiguredServer matches
     * the target, so that key goes only to the configured server.
     */
    @Override
    public JSONObject queryPhotos(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey){
        if(StringUtils.isEmpty(ApplicationGUID)){
            ApplicationGUID = this.geoserver3ConfigService.getApplicationGuid();
        }

        if(StringUtils.isEmpty(accessKey) && isConfiguredServer(serverUrl)){
            accessKey = this.geoserver3ConfigService.getAccessKey();
        }

        // The resolved ApplicationGUID overwrites any value already in the map.
        param.put("ApplicationGUID", ApplicationGUID);
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }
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
            return responseObj;
        }
    }

    /**
     * Compares scheme and host case-insensitively, and compares the effective port. For example,
     * https to a host with no port given matches a configured https URL on the same host with port
     * 443, because both resolve to 443. A malformed URI (IllegalArgumentException) or a null URL
     * (NullPointerException) counts as no match.
     */
    private boolean isConfiguredServer(String serverUrl) {
        try {
            URI target = URI.create(serverUrl);
            URI base = URI.create(this.geoserver3ConfigService.getUrl());
            return StringUtils.equalsIgnoreCase(target.getScheme(), base.getScheme())
                    && StringUtils.equalsIgnoreCase(target.getHost(), base.getHost())
                    && effectivePort(target) == effectivePort(base);
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /**
     * getPort returns -1 when no port is written. Then 443 is assumed for https and 80 for any
     * other or missing scheme, so an explicit :80 on http equals an omitted port.
     */
    private int effectivePort(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /**
     * Same flow as yzfxAnalysis, posting to the /queryUsers endpoint.
     */
    @Override
    public JSONObject queryUsers(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }

        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/queryUsers";
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();

        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
    }

    /**
     * Same flow as yzfxAnalysis, posting to the /statUsers endpoint.
     */
    @Override
    public JSONObject statUsers(Map<String, Object> param, String serviceName){
        this.geoserver3ConfigService.check();
        param.put("ApplicationGUID", this.geoserver3ConfigService.getApplicationGuid());
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", this.geoserver3ConfigService.saveRecord());
        }

        String url = this.geoserver3ConfigService.getUrl();
        String serverUrl = url + this.analysisMapping + "/" + encodePathSegment(serviceName) + "/statUsers";
        String accessKey = this.geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();

        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            return responseObj;
        }
    }

    /**
     * URLEncoder applies UTF-8 form encoding, which turns spaces into '+' and leaves '.', '-', '_'
     * and '*' untouched. Any literal '+' in the input is already %2B by then, so the first replace
     * only rewrites spaces to %20. Dots are encoded too, so '.' and '..' cannot act as dot
     * segments; 'a b.c' becomes 'a%20b%2Ec'. A null value is encoded as the text 'null'.
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
