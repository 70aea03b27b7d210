/*
 * Sends requests to this application's own proxy-authorize and proxy-manage HTTP endpoints over
 * the loopback address and unwraps their JSON replies. Every method builds the same base URL from
 * the server port and context path, calls one endpoint, and reads the reply's "status" field. Only
 * the exact value "OK" counts as success. On failure, token issuing logs the reply's message and
 * throws, while the other calls return false or null. None of the methods keeps state between
 * calls beyond the two injected configuration values.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.entity.RestServiceProxyAuthorize;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class RestServiceProxyAuthorizeServiceImpl implements IRestServiceProxyAuthorizeService {

    /**
     * Port of the running server, read from the application configuration, so every request here
     * goes back to the same server instance.
     */
    @Value("${server.port}")
    private String port;

    @Value("${server.servlet.context-path}")
    private String path;

    @Override
    public String applyToken(RestServiceProxyAuthorize entity) throws Exception {
        // The whole entity is serialised to JSON and becomes the POST body of the token request.
        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(entity);
        Map<String, String> map = new HashMap<>();
        BeanUtil.copyProperties(entity, map);
        String authServiceUrl = "http://127.0.0.1:" + port + path;
        String url = authServiceUrl + "/proxy-authorize/get-token";
        // Sends the JSON as a UTF-8 application/json POST and takes the response body as text for
        // parsing.
        String result = HttpRequest.post(url).body(jsonObject.toJSONString())
                .contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        // A missing status or any value other than "OK" is treated as failure; the server's
        // message is logged with a timestamp and rethrown, so callers never receive a token on
        // failure.
        if (ObjectUtil.isNull(status) || !"OK".equals(status)) {
            log.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员:" + resultObject.getString("message"));
            throw new Exception("接口调用失败，" + resultObject.getString("message"));
        }
        // On success the token is taken from the reply's "result" field.
        return resultObject.getString("result");
    }

    @Override
    public Boolean updateUrl(String token, String url) throws Exception {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("token", token);
        paramMap.put("url", url);
        String authServiceUrl = "http://127.0.0.1:" + port + path;
        // The token and new URL go as form parameters, unlike the JSON body used for token
        // requests.
        String result = HttpUtil.post(authServiceUrl + "/proxy-authorize/update-url", paramMap);
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        // Failure is reported as false rather than an exception, so callers must check the return
        // value.
        if (ObjectUtil.isNull(status) || !"OK".equals(status)) {
            return false;
        }
        return true;
    }

    @Override
    public String queryProxyUrl(String token) throws Exception {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("token", token);
        String authServiceUrl = "http://127.0.0.1:" + port + path;
        // GET with the token as a query parameter; the stored proxy address comes back under
        // "data".
        String result = HttpUtil.get(authServiceUrl + "/proxy-authorize/query-token", paramMap);
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        if (ObjectUtil.isNull(status) || !"OK".equals(status)) {
            return null;
        }
        return resultObject.getJSONObject("data").getString("relativeUrl");
    }

    @Override
    public AccessStatInfo getStatInfo(int type) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type", type);
        String authServiceUrl = "http://127.0.0.1:" + port + path;
        // The access counts come from the "/proxyManage" endpoint family, not "/proxy-authorize".
        String result = HttpUtil.get(authServiceUrl + "/proxyManage/queryAccesscount", paramMap);
        JSONObject resultObject = JSONObject.parseObject(result);
        String status = resultObject.getString("status");
        if (ObjectUtil.isNull(status) || !"OK".equals(status)) {
            return null;
        }
        AccessStatInfo statInfo = new AccessStatInfo();
        // Both counts are read from the nested "data" object; "day" fills the daily figure and
        // "sum" fills the total.
        statInfo.setDay(resultObject.getJSONObject("data").getInteger("day"));
        statInfo.setSum(resultObject.getJSONObject("data").getInteger("sum"));
        return statInfo;
    }
}
