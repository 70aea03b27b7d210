/*
 * Calls a remote analysis engine over HTTP to look up, save, delete and run glfx services. Base
 * URL, access key and application GUID come from geoserver3ConfigService on each call, except in
 * the overloads where the caller passes a server URL and key. Each response is read as a JSON
 * envelope: StatusCode equal to CommonConstant.STATUS_SUCCESS means Results holds the payload;
 * otherwise Message is logged and, except in delete, thrown as a RuntimeException. An empty body
 * counts as not found or false, except in the analysis methods, which throw.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3GrantService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is the client for glfx services. Management calls go under /rest/manage/glfx and analysis
 * goes under /rest/glfx. Every engine call sends the access key in the access-token header.
 */
@Service
public class GLFXServiceImpl implements IGLFXService {
    private static final Logger log = LoggerFactory.getLogger(GLFXServiceImpl.class);

    /**
     * 请求地址
     */
    private String RequestMapping = "/rest/manage/glfx";

    /**
     * 分析地址
     */
    private String analysisMapping = "/rest/glfx";

    /**
     * Supplies the base URL, access key, application GUID, the saverecord flag and the check run
     * before analysis.
     */
    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    /**
     * Used only by save, to grant the saved service to the configured application.
     */
    @Autowired
    private IGeoserver3GrantService geoserver3GrantService;


    /**
     * The name is URL-encoded so that spaces and non-ASCII characters survive in the query string;
     * a success returns the Results flag.
     */
    @Override
    public boolean checkIsExist(String serviceName) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();

        String findUrl = url + RequestMapping + "/checkIsExist?serviceName=" + encode(serviceName);
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return false;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            return responseObj.getBoolean("Results");
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * A success with empty Results returns null, the same as an empty body.
     */
    @Override
    public TbAnalysisGLFXDetail findById(String serviceId) {
        String url = geoserver3ConfigService.getUrl();
        String findUrl = url + RequestMapping + "/findDetail?id=" + encode(serviceId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisGLFXDetail.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Same envelope handling as findById, but looks the service up by name.
     */
    @Override
    public TbAnalysisGLFXDetail findByName(String name) {
        String url = geoserver3ConfigService.getUrl();
        String findUrl = url + RequestMapping + "/findByName?name=" + encode(name);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisGLFXDetail.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * serverUrl must contain "/glfx/", otherwise index 1 is out of range. The part before it
     * becomes the base and the part after it becomes the name. For example "<base>/rest/glfx/svc"
     * becomes "<base>/rest/manage/glfx/findByName?name=svc". If "/glfx/" appears twice, only the
     * text between the first two is used.
     */
    @Override
    public TbAnalysisGLFXDetail findByServerUrl(String serverUrl, String accessKey) {
        String findUrl = serverUrl.split("/glfx/")[0] + "/manage/glfx/findByName?name=" + encode(serverUrl.split("/glfx/")[1]);
        // Neither the configured URL nor the configured key is used here; both come from the
        // caller.
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisGLFXDetail.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Posts the detail as JSON. Only on success with non-empty Results is the detail parsed from
     * Results granted, by its id, to the configured application GUID before it is returned.
     */
    @Override
    public TbAnalysisGLFXDetail save(TbAnalysisGLFXDetail glfxDetail) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String saveUrl = url + RequestMapping + "/save";
        String paramMapStr = JSON.toJSONString(glfxDetail);
        String responseStr = HttpRequest.post(saveUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }

            TbAnalysisGLFXDetail detail = JSON.parseObject(resultStr, TbAnalysisGLFXDetail.class);
            geoserver3GrantService.grantedById(geoserver3ConfigService.getApplicationGuid(), detail.getId());
            return detail;
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Unlike the lookups, a failed status only logs Message and returns false, so callers get the
     * same result for a failure as for an empty body.
     */
    @Override
    public boolean delete(String serviceId) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();

        String findUrl = url + RequestMapping + "/delete?id=" + encode(serviceId);
        String responseStr = HttpRequest.post(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return false;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            return true;
        }

        log.error(responseObj.getString("Message"));
        return false;
    }

    @Override
    public List<GLFXResult> analysis(Map<String, Object> param, String serviceName) {
        // check() runs before any parameters are added or any request is built.
        geoserver3ConfigService.check();

        // 补充参数
        String ApplicationGUID = null;

        ApplicationGUID = geoserver3ConfigService.getApplicationGuid();

        // Both keys are written into the caller's map, replacing any values under those names, and
        // they stay in the map after the call.
        param.put("ApplicationGUID", ApplicationGUID);
        param.put("saverecord", geoserver3ConfigService.saveRecord());

        String url = geoserver3ConfigService.getUrl();

        // The service name becomes a path segment, so "my svc" gives <base>/rest/glfx/my%20svc.
        String serverUrl = url + analysisMapping + "/" + encode(serviceName);
        String accessKey = geoserver3ConfigService.getAccessKey();

        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                // A success with empty Results returns null, not an empty list.
                return null;
            }

            // Results must be a JSON array of GLFXResult; any other shape fails to parse and the
            // exception propagates.
            List<GLFXResult> results = JSONArray.parseArray(resultStr, GLFXResult.class);
            return results;
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * URLEncoder form-encodes, turning a space into '+'. The '+' is replaced by '%20' so the text
     * also reads correctly inside a path segment; a '+' in the input was already encoded as '%2B',
     * so the replacement does not touch it. Null passes through as null.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts to serverUrl exactly as given, with no check() and no encoding; the caller supplies
     * the GUID and key, while saverecord still comes from the configuration.
     */
    @Override
    public List<GLFXResult> analysis(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey) {

        param.put("ApplicationGUID", ApplicationGUID);
        param.put("saverecord", geoserver3ConfigService.saveRecord());

        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }

            List<GLFXResult> results = JSONArray.parseArray(resultStr, GLFXResult.class);
            return results;
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }
}
