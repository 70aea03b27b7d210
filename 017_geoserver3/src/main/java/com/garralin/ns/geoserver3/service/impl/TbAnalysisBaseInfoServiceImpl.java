/*
 * Fetches analysis service records and service metadata from a remote REST server over HTTP. Each
 * public method reads the base URL and access key from the injected config service, builds a URL
 * with percent-encoded arguments, sends the key in an access-token header, and unwraps a JSON
 * envelope. An empty body or empty Results gives null. A StatusCode other than the success
 * constant throws a RuntimeException carrying the server's Message.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TbAnalysisBaseInfoServiceImpl implements ITbAnalysisBaseInfoService {
    /**
     * Base path placed after the configured URL by both lookup methods; metadata builds its own
     * path instead.
     */
    private String RequestMapping = "/rest/manage/servicebase";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;


    @Override
    public List<TbAnalysisBaseInfo> findByType(String type) {
        String url = geoserver3ConfigService.getUrl();
        // The type travels as a query value, so encode turns spaces and reserved characters into
        // percent escapes.
        String findUrl = url + RequestMapping + "/findByType" + "?type=" + encode(type);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            // Integer.equals compares by value, so any boxed status equal to the success constant
            // passes.
            if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
                String resultStr = responseObj.getString("Results");
                if (StringUtils.isEmpty(resultStr)) {
                    return null;
                } else {
                    // On this endpoint Results is a JSON array, parsed into a list of records.
                    return JSON.parseArray(resultStr, TbAnalysisBaseInfo.class);
                }
            } else {
                throw new RuntimeException(responseObj.getString("Message"));
            }
        }
    }

    @Override
    public TbAnalysisBaseInfo findById(String id) {
        String url = geoserver3ConfigService.getUrl();
        String findUrl = url + RequestMapping + "/findDetail" + "?id=" + encode(id);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
                String resultStr = responseObj.getString("Results");
                if (StringUtils.isEmpty(resultStr)) {
                    return null;
                } else {
                    // On this endpoint Results is a single JSON object, not an array.
                    return JSON.parseObject(resultStr, TbAnalysisBaseInfo.class);
                }
            } else {
                throw new RuntimeException(responseObj.getString("Message"));
            }
        }
    }

    @Override
    public ServiceMetadataDAO metadata(String type, String serviceName) {
        String url = geoserver3ConfigService.getUrl();
        // Both arguments become path segments; for example type "wms" and serviceName "roads" give
        // url + "/rest/wms/roads/metadata".
        String serverUrl = url + "/rest/" + encodePathSegment(type) + "/" + encodePathSegment(serviceName) + "/metadata";
        String accessKey = geoserver3ConfigService.getAccessKey();
        // Unlike the two lookups, this endpoint is called with POST and no request body.
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        } else {
            JSONObject responseObj = JSON.parseObject(responseStr);
            if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
                String resultStr = responseObj.getString("Results");
                if (StringUtils.isEmpty(resultStr)) {
                    return null;
                } else {
                    return JSON.parseObject(resultStr, ServiceMetadataDAO.class);
                }
            } else {
                throw new RuntimeException(responseObj.getString("Message"));
            }
        }
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null argument into the text "null". URLEncoder writes a space
            // as "+", which is replaced so "a b" becomes "a%20b", a form that is valid in both
            // queries and paths. UTF-8 is a standard charset, so the catch is not expected to run.
            return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encodePathSegment(String value) {
        String encoded = encode(value);
        // Encoding turns "/" into "%2F" but leaves dots as they are, so "." or ".." would still
        // refer to the current or parent path level. Such values are rejected here.
        if (".".equals(encoded) || "..".equals(encoded)) {
            throw new IllegalArgumentException("Invalid path segment: " + value);
        }
        return encoded;
    }

}
