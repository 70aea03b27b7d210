/*
 * Client for the remote engine's fzxz endpoints. It lists locally stored analysis records of type
 * fzxz, and it forwards detail, analysis, land-type and report requests over HTTP with the
 * configured access key in the access-token header. findDetailById parses its reply by hand and
 * returns null on an empty body. The other remote calls go through getRes or getResArray, which
 * throw on a non-200 status or an unsuccessful StatusCode. analysis looks up a stored record by id
 * and passes that record's name to analysisByName.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3FzxzService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Geoserver3FzxzServiceImpl implements IGeoserver3FzxzService {
    /**
     * Prefix for the management endpoints findDetail and queryLandType. analysisMapping below is
     * the prefix for running an analysis by service name and for fetching that service's info.
     */
    private String RequestMapping = "/rest/manage/fzxz";
    private String analysisMapping = "/rest/fzxz";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Autowired
    private ITbAnalysisBaseInfoService tbAnalysisBaseInfoService;

    @Override
    public List<TbAnalysisBaseInfo> findList() {
        // Read from the local analysis-info service, not the remote engine, so no config check or
        // HTTP call happens here.
        return tbAnalysisBaseInfoService.findByType("fzxz");
    }

    @Override
    public JSONObject findDetailById(String id) {
        geoserver3ConfigService.check();
        String url = geoserver3ConfigService.getUrl();
        // The id is URL-encoded into the query string, so "a b" is sent as id=a%20b.
        String findUrl = url + RequestMapping + "/findDetail?id=" + encodeParam(id);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl)
                .header("access-token", accessKey)
                .execute().body();
        // An empty body yields null rather than an exception. The HTTP status is never read here;
        // only the StatusCode inside the JSON decides success.
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        // On success, an empty Results gives null and anything else is reparsed as a JSON object.
        // Any other StatusCode throws with the reply's Message.
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr);
        }
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public JSONObject findDetailByName(String name){
        // The encoded name becomes a path segment, so a space or slash in it cannot split the
        // path. getRes has already rejected failures, so only the Results object is returned, or
        // null if that key is absent.
        HttpRequest http = createHttp(Method.GET, analysisMapping+"/"+encodeParam(name) + "/info");
        return getRes(http.execute()).getJSONObject("Results");
    }

    @Override
    public JSONObject analysis(String fzxzServiceId, Map<String, Object> param) {
        // param must be a mutable map, because ApplicationGUID is written into the caller's own
        // map here and written again by analysisByName.
        param.put("ApplicationGUID",geoserver3ConfigService.getApplicationGuid());
        TbAnalysisBaseInfo tbAnalysisBaseInfo = tbAnalysisBaseInfoService.findById(fzxzServiceId);
        // An unknown id fails before any request is made. The stored record's name is the service
        // name placed in the analysis URL.
        if(tbAnalysisBaseInfo == null){
            throw new RuntimeException("绑定的辅助选址服务不存在！");
        }
        return analysisByName(tbAnalysisBaseInfo.getName(),param);
    }

    @Override
    public JSONObject analysisByName(String serviceName, Map<String, Object> param){
        geoserver3ConfigService.check();
        // ApplicationGUID is added before serialising, so callers that come straight to this
        // method also send it.
        param.put("ApplicationGUID",geoserver3ConfigService.getApplicationGuid());
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping+"/"+encodeParam(serviceName);
        String accessKey = geoserver3ConfigService.getAccessKey();
        // The whole map, ApplicationGUID included, goes as the JSON body of a POST to
        // analysisMapping plus the encoded name. The full envelope from getRes is returned, not
        // just Results.
        String paramMapStr = JSON.toJSONString(param);
        HttpResponse execute = HttpRequest.post(serverUrl)
                .header("access-token", accessKey)
                .body(paramMapStr)
                .execute();
        return getRes(execute);
    }


    @Override
    public JSONArray queryLandType(String id) {
        geoserver3ConfigService.check();
        HttpRequest http = createHttp(Method.GET, RequestMapping + "/queryLandType");
        // id is sent as the form parameter id, and the Results array is returned through
        // getResArray.
        http.form("id",id);
        return getResArray(http.execute());
    }
    @Override
    public JSONObject report(String serviceId) {
        HttpRequest http = createHttp(Method.GET, "/rest/report/findResportBySceneServiceId");
        // The path and the parameter name scheneServiceId are sent exactly as spelled. Only the
        // Results object of a successful reply is returned.
        http.form("scheneServiceId",serviceId);
        return getRes(http.execute()).getJSONObject("Results");
    }

    /**
     * Form-encodes the value as UTF-8 and then turns each '+' into %20. For example, "a b" becomes
     * "a+b" and then "a%20b", while a literal '+' was already encoded as %2B and is left alone. A
     * null value passes through as null.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the config check, joins the base URL with path, and adds the access-token header.
     * Callers then add their own parameters and execute the request.
     */
    private HttpRequest createHttp(Method method, String path){
        geoserver3ConfigService.check();
        String url = geoserver3ConfigService.getUrl()+path;
        HttpRequest request = HttpUtil.createRequest(method,url);
        String accessKey = geoserver3ConfigService.getAccessKey();
        request.header("access-token", accessKey);
        return request;
    }

    /**
     * A non-200 status throws with the raw body. Otherwise the body is parsed, and any StatusCode
     * other than success throws with the reply's Message, so a returned object always carries a
     * success code.
     */
    private JSONObject getRes(HttpResponse execute) {
        if(execute.getStatus()!=200){
            throw new RuntimeException("分析服务引擎调用失败：" + execute.body());
        }
        JSONObject object = JSON.parseObject(execute.body());
        if(object.getIntValue("StatusCode")!=CommonConstant.STATUS_SUCCESS){
            throw new RuntimeException("分析服务引擎接口调用失败：" + object.getString("Message"));
        }
        return object;
    }
    /**
     * Applies the same two checks as getRes but returns the Results array instead of the envelope.
     */
    private JSONArray getResArray(HttpResponse execute) {
        if(execute.getStatus()!=200){
            throw new RuntimeException("分析服务引擎调用失败：" + execute.body());
        }
        JSONObject object = JSON.parseObject(execute.body());
        if(object.getIntValue("StatusCode")!=CommonConstant.STATUS_SUCCESS){
            throw new RuntimeException("分析服务引擎接口调用失败：" + object.getString("Message"));
        }
        return object.getJSONArray("Results");
    }
}
