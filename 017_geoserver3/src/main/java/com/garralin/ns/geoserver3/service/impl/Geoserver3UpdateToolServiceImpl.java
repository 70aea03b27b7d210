/*
 * Reads update-tool data from the remote engine: the list of updatable services, the update
 * records for one service, and one content field of a single record. Each of the three methods
 * runs check(), POSTs without a body to a URL that carries any ids in its query string, and sends
 * the access key in the access-token header. Results is mapped onto a nested UpdateToolDTO type.
 * An empty body or empty Results returns null. An unsuccessful StatusCode is logged and thrown as
 * a RuntimeException carrying the reply's Message.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.UpdateToolDTO;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3UpdateToolService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Geoserver3UpdateToolServiceImpl implements IGeoserver3UpdateToolService {
    private final static Logger log = LoggerFactory.getLogger(Geoserver3UpdateToolServiceImpl.class);

    /**
     * Prefix for the two update-record endpoints; findAll builds its own path.
     */
    private String RequestMapping = "/rest/updatetool";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Override
    public List<UpdateToolDTO.UpdateService> findAll() throws Exception {
        geoserver3ConfigService.check();
        String url = geoserver3ConfigService.getUrl();
        // This path is written out here instead of using RequestMapping.
        String serverUrl = url + "/rest/manage/update" + "/findAll";
        String accessKey = geoserver3ConfigService.getAccessKey();
        // POST with no body, with the access key in the access-token header.
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey)
                .execute().body();
        // The HTTP status is never read; an empty body gives null, and otherwise the JSON
        // StatusCode decides the outcome.
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        // On success, an empty Results gives null; otherwise Results is parsed as a list of
        // services.
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            List<UpdateToolDTO.UpdateService> serviceList = JSON.parseArray(resultStr, UpdateToolDTO.UpdateService.class);
            return serviceList;
        }
        // The message is both logged and carried in the thrown exception.
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public List<UpdateToolDTO.UpdateRecordSimple> recordList(String serviceId) throws Exception {
        geoserver3ConfigService.check();
        String url = geoserver3ConfigService.getUrl();
        // serviceId is URL-encoded into the query string, so "svc 1" is sent as serviceId=svc%201.
        String serverUrl = url + RequestMapping + "/updateRecord" + "/list" + "?serviceId=" + encodeParam(serviceId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey)
                .execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        // Same outcome rules as findAll, with Results parsed as a list of record summaries.
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            List<UpdateToolDTO.UpdateRecordSimple> list = JSON.parseArray(resultStr, UpdateToolDTO.UpdateRecordSimple.class);
            return list;
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public UpdateToolDTO.UpdateRecordDetail contentDetail(String uniqueTaskId, String contentField) throws Exception {
        geoserver3ConfigService.check();
        String url = geoserver3ConfigService.getUrl();
        // Each value is encoded separately before the two are joined with &. An & inside either
        // value is therefore sent as %26 and cannot start a new parameter.
        String serverUrl = url + RequestMapping + "/updateRecord" + "/detail" + "?uniqueTaskId=" + encodeParam(uniqueTaskId) + "&" + "contentField=" + encodeParam(contentField);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey)
                .execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            // Results here is one detail object, not a list.
            UpdateToolDTO.UpdateRecordDetail detail = JSON.parseObject(resultStr, UpdateToolDTO.UpdateRecordDetail.class);
            return detail;
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * UTF-8 form encoding with each '+' rewritten as %20, so "a b" becomes a%20b while a literal
     * '+' stays %2B. A null value passes through as null.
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
}
