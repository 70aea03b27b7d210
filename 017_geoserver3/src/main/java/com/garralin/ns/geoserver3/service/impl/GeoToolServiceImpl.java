/*
 * Calls the spatial engine's tool endpoints over HTTP, taking the base URL, access token and
 * application GUID from the config service. queryProjectArea posts a JSON list of blocks and adds
 * up the areas that come back. inverseGeoCoding sends URL-encoded coordinates as query parameters
 * and maps each result row to a view object. Both hand the raw response body to results, which
 * throws a RuntimeException on an empty body or a non-success StatusCode and otherwise yields the
 * Results array.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.InverseGeocodingVO;
import com.garralin.ns.geoserver3.dto.SpatialBlock;
import com.garralin.ns.geoserver3.service.IGeoToolService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 空间工具服务调用（/rest/tools）
 */
@Service
public class GeoToolServiceImpl implements IGeoToolService {
    private static final Logger log = LoggerFactory.getLogger(GeoToolServiceImpl.class);

    /**
     * Path prefix added after the configured base URL for each call, giving for example base +
     * /rest/tools/projectArea.
     */
    private String analysisMapping = "/rest/tools";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    /**
     * Each item is sent as one block (its WKT, DK_ID = its index, WKID 4490) to projectArea; the
     * returned DK_MJ values are summed.
     */
    @Override
    public Double queryProjectArea(List<String> projectIds) {
        List<SpatialBlock> blocks = new ArrayList<>();
        for (int i = 0; i < projectIds.size(); i++) {
            SpatialBlock block = new SpatialBlock();
            // The list position becomes DK_ID, so two WKTs go out as blocks "0" and "1"; the ids
            // are never read back, because the areas are summed whatever order they return in.
            block.setDK_ID(String.valueOf(i));
            block.setWKT(projectIds.get(i));
            block.setWKID("4490");
            blocks.add(block);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("Blocks", blocks);
        // An empty input list still posts an empty Blocks array; if no results come back, the loop
        // below runs zero times and the method returns 0.
        param.put("applicationGUID", geoserver3ConfigService.getApplicationGuid());
        JSONArray results = results(HttpRequest.post(geoserver3ConfigService.getUrl() + analysisMapping + "/projectArea")
                .header("access-token", geoserver3ConfigService.getAccessKey()).body(JSON.toJSONString(param)).execute().body());
        double area = 0;
        for (int i = 0; i < results.size(); i++) {
            // fastjson's getDoubleValue gives 0 for a missing DK_MJ, so such a row adds nothing;
            // rows of 1.5 and 2.5 give 4.0.
            area += results.getJSONObject(i).getDoubleValue("DK_MJ");
        }
        return area;
    }

    /**
     * lon and lat go to the engine as given; the engine also takes a WKT point in lat when lon is
     * empty.
     */
    @Override
    public List<InverseGeocodingVO> inverseGeoCoding(String lon, String lat) {
        // A null lon becomes an empty value, so the query ends up as lon=&lat=..., which is how a
        // caller passes only a WKT point in lat.
        String url = geoserver3ConfigService.getUrl() + analysisMapping + "/inverseGeoCoding?lon=" + encode(lon) + "&lat=" + encode(lat);
        JSONArray results = results(HttpRequest.get(url).header("access-token", geoserver3ConfigService.getAccessKey()).execute().body());
        // Each element of Results is bound by field name onto InverseGeocodingVO; an empty Results
        // gives an empty list.
        return results.toJavaList(InverseGeocodingVO.class);
    }

    private JSONArray results(String responseStr) {
        // isEmpty covers both a null and an empty body; either one is treated as a failed request
        // rather than parsed.
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            JSONArray results = responseObj.getJSONArray("Results");
            // A success response with no Results array yields an empty array, so callers can loop
            // over it without a null check.
            return results == null ? new JSONArray() : results;
        }
        // The engine's Message is both logged and used as the exception text, so callers see the
        // engine's own reason.
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding and turns spaces into '+'; replacing them with %20
            // keeps them spaces for decoders that read '+' literally, so POINT(113.5 29) is sent
            // as POINT%28113.5%2029%29.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the JVM, so this branch only wraps the checked
            // exception that the String-charset overload declares.
            throw new IllegalStateException(e);
        }
    }
}
