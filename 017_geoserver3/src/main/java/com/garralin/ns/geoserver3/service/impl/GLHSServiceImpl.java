/*
 * Manages GLHS services on the remote analysis engine and runs analyses against them, all as JSON
 * over HTTP. Management calls (existence check, lookup by id or name, save, delete) go to
 * /rest/manage/glhs endpoints, and analyses post to /rest/glhs/{name}. The base URL, access key
 * and application GUID are read from geoserver3ConfigService on each call, and the key travels in
 * an access-token header. Each reply is an envelope: StatusCode decides success, Results holds the
 * payload and Message carries the error text. A successful save also passes the new service's id
 * to geoserver3GrantService.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.GLHSResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLHSDetail;
import com.garralin.ns.geoserver3.service.IGLHSService;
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

@Service
public class GLHSServiceImpl implements IGLHSService {
    private static final Logger log = LoggerFactory.getLogger(GLHSServiceImpl.class);

    /**
     * 请求地址
     */
    private String RequestMapping = "/rest/manage/glhs";

    /**
     * 分析地址
     */
    private String analysisMapping = "/rest/glhs";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Autowired
    private IGeoserver3GrantService geoserver3GrantService;


    /**
     * An empty reply reads as false rather than an error. On success the boolean in Results is
     * returned; any other status logs and throws the engine's Message.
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
     * Returns null when the reply body or Results is empty, the parsed detail on success, and
     * throws the engine's Message on any other status. findByName and findByServerUrl follow the
     * same contract.
     */
    @Override
    public TbAnalysisGLHSDetail findById(String serviceId) {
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
            return JSON.parseObject(resultStr, TbAnalysisGLHSDetail.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Works like findById, but matches on the service name through the findByName endpoint.
     */
    @Override
    public TbAnalysisGLHSDetail findByName(String name) {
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
            return JSON.parseObject(resultStr, TbAnalysisGLHSDetail.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public TbAnalysisGLHSDetail findByServerUrl(String serverUrl, String accessKey) {
        String findUrl = serverUrl.split("/glhs/")[0] + "/manage/glhs/findByName?name=" + encode(serverUrl.split("/glhs/")[1]);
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
            return JSON.parseObject(resultStr, TbAnalysisGLHSDetail.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Posts the detail as a JSON body. On success, the id of the detail the engine returns, not
     * the one passed in, goes with the configured application GUID to
     * geoserver3GrantService.grantedById. The detail is returned only after that call completes,
     * so an exception there propagates even though the save request has already succeeded.
     */
    @Override
    public TbAnalysisGLHSDetail save(TbAnalysisGLHSDetail glhsDetail) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String saveUrl = url + RequestMapping + "/save";
        String paramMapStr = JSON.toJSONString(glhsDetail);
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

            TbAnalysisGLHSDetail detail = JSON.parseObject(resultStr, TbAnalysisGLHSDetail.class);
            geoserver3GrantService.grantedById(geoserver3ConfigService.getApplicationGuid(), detail.getId());
            return detail;
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Unlike the lookups, this reports a failure status only through the log and a false result,
     * and an empty reply is also false.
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

    /**
     * Unlike the management lookups, an empty reply throws a network-failure error, while an empty
     * Results still returns null. ApplicationGUID and saverecord are written into the caller's
     * map, overwriting values already under those keys.
     */
    @Override
    public List<GLHSResult> analysis(Map<String, Object> param, String serviceName) {
        // Fails before the map is changed or anything is posted when the URL or GUID is blank or
        // the engine cannot be reached.
        geoserver3ConfigService.check();

        // 补充参数
        String ApplicationGUID = null;

        ApplicationGUID = geoserver3ConfigService.getApplicationGuid();

        param.put("ApplicationGUID", ApplicationGUID);
        param.put("saverecord", geoserver3ConfigService.saveRecord());

        String url = geoserver3ConfigService.getUrl();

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
                return null;
            }

            // Results must be a JSON array; each element becomes one GLHSResult.
            List<GLHSResult> results = JSONArray.parseArray(resultStr, GLHSResult.class);
            return results;
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Uses the same encoding as the flow service: form-encoded UTF-8 with '+' replaced by %20, so
     * "a b" becomes "a%20b". A null value is returned as null.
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
     * Posts straight to a caller-supplied analysis URL with the caller's GUID and access key,
     * skipping check() and URL building. Only saverecord is still read from the local
     * configuration. Reply handling matches the other analysis overload, and the caller's map is
     * mutated the same way.
     */
    @Override
    public List<GLHSResult> analysis(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey) {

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

            List<GLHSResult> results = JSONArray.parseArray(resultStr, GLHSResult.class);
            return results;
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }
}
