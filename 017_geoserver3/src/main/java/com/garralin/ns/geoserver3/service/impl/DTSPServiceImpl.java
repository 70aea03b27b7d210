/*
 * An HTTP client for the engine's dtsp services. Each call joins geoserver3ConfigService.getUrl()
 * with a path, sends the access key in the access-token header, and parses the JSON reply with
 * fastjson. Lookups go through get, which returns the raw reply, or null on an empty body. List
 * lookups pass that reply through results, which unwraps Results on status 200 and throws
 * otherwise. Analysis calls go through post, which throws on an empty body. The analysis and rule
 * calls first run check() and add ApplicationGUID to the caller's map. Query values are encoded by
 * encode, and optional ones are appended by param.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.service.IDTSPService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 清单化校核（dtsp）服务调用：管理在 /rest/manage/dtsp，分析与结果在 /rest/dtsp
 */
@Service
public class DTSPServiceImpl implements IDTSPService {
    /**
     * Only results writes to this log.
     */
    private static final Logger log = LoggerFactory.getLogger(DTSPServiceImpl.class);

    /**
     * The management base path.
     */
    private String RequestMapping = "/rest/manage/dtsp";

    /**
     * The analysis and result base path.
     */
    private String analysisMapping = "/rest/dtsp";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Override
    public JSONObject findByName(String serviceName) {
        // Unlike findById, which uses the management path, this lookup uses the analysis path.
        return get(analysisMapping + "/findByName?name=" + encode(serviceName));
    }

    @Override
    public JSONObject findById(String serviceId) {
        return get(RequestMapping + "/findDetail?id=" + encode(serviceId));
    }

    @Override
    public JSONObject findStatusByTaskId(String taskId) {
        return get(analysisMapping + "/result/findStatusByTaskId?id=" + encode(taskId));
    }

    @Override
    public JSONObject findResultById(String serviceId) {
        JSONObject response = get(RequestMapping + "/findDetail?id=" + encode(serviceId));
        // Returns only the Results object of the detail reply; its StatusCode is not checked here.
        return response == null ? null : response.getJSONObject("Results");
    }

    @Override
    public JSONArray findResultByTaskId(String taskId) {
        return results(get(analysisMapping + "/result/findResultByTaskId?id=" + encode(taskId)));
    }

    @Override
    public JSONObject findResulByServiceId(String taskId, String serviceId) {
        // Hits the same endpoint as findResultByTaskId but adds serviceId and returns the whole
        // reply. With a null serviceId, param adds nothing and the request is identical.
        return get(analysisMapping + "/result/findResultByTaskId?id=" + encode(taskId) + param("serviceId", serviceId));
    }

    @Override
    public JSONObject findRuleResultByTaskId(String taskId, String serviceId) {
        return get(analysisMapping + "/result/rule/findResultByTaskId?id=" + encode(taskId) + param("serviceId", serviceId));
    }

    /**
     * The caller's map is changed in place: ApplicationGUID and saverecord are added to it.
     */
    @Override
    public JSONObject analysisExtention(Map<String, Object> param, String serviceName) {
        // check() runs before anything is sent, so a failed check stops the request.
        geoserver3ConfigService.check();
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        // saverecord is only defaulted when the caller left it out. analysisRule never adds it.
        if (!param.containsKey("saverecord")) {
            param.put("saverecord", geoserver3ConfigService.saveRecord());
        }
        return post(analysisMapping + "/" + encode(serviceName) + "/extension", JSON.toJSONString(param));
    }

    @Override
    public JSONObject resetAnalysisExtention(String serviceName, String taskId, String serviceId) {
        // The reset body carries only taskId and serviceId. No check() or ApplicationGUID is
        // involved.
        Map<String, Object> param = new HashMap<>();
        param.put("taskId", taskId);
        param.put("serviceId", serviceId);
        return post(analysisMapping + "/" + encode(serviceName) + "/extension/reset", JSON.toJSONString(param));
    }

    @Override
    public JSONObject analysisRule(Map<String, Object> param, String serviceName) {
        geoserver3ConfigService.check();
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        return post(analysisMapping + "/" + encode(serviceName) + "/rule", JSON.toJSONString(param));
    }

    @Override
    public JSONObject queryRules(String serviceName) {
        // Rules live under /rest/rule, outside both base paths.
        return get("/rest/rule/getRules?serviceName=" + encode(serviceName));
    }

    @Override
    public JSONObject findImageByServiceId(String taskId, String serviceId) {
        return get(analysisMapping + "/result/findImageByServiceId?id=" + encode(taskId) + param("serviceId", serviceId));
    }

    @Override
    public JSONArray findList() {
        return results(get(RequestMapping + "/findAll"));
    }

    /**
     * The file is sent as the multipart field fileData; the parsed project (xmxx, extent) is
     * returned as the engine gives it.
     */
    @Override
    public JSONObject uploadXm(MultipartFile file) {
        // The nanoTime prefix keeps uploads with the same client name apart. getName keeps only
        // the last path component of that name.
        File temp = FileUtil.file(FileUtil.getTmpDirPath(), System.nanoTime() + "_" + FileUtil.getName(file.getOriginalFilename()));
        try {
            FileUtil.writeBytes(file.getBytes(), temp);
            String url = geoserver3ConfigService.getUrl() + "/rest/analysis/upload";
            // The upload goes to /rest/analysis rather than a dtsp path.
            String responseStr = HttpRequest.post(url).header("access-token", geoserver3ConfigService.getAccessKey())
                    .form("fileData", temp).execute().body();
            if (StringUtils.isEmpty(responseStr)) {
                throw new RuntimeException("分析服务引擎：网络请求失败");
            }
            return JSON.parseObject(responseStr);
        } catch (java.io.IOException e) {
            // An IOException from reading the upload or writing the temp file is rethrown
            // unchecked with its cause.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // The temp file is removed whether the post succeeds or throws.
            FileUtil.del(temp);
        }
    }

    @Override
    public JSONObject findReport(String taskId) {
        return get("/rest/report/findByTaskId?taskId=" + encode(taskId));
    }

    /**
     * A JSON reply carries the engine's error and is thrown; anything else is the report file.
     */
    @Override
    public void exportReport(HttpServletResponse response, String taskId) {
        String url = geoserver3ConfigService.getUrl() + "/rest/report/exportByTaskId";
        HttpResponse execute = HttpRequest.post(url).header("access-token", geoserver3ConfigService.getAccessKey())
                .form("taskId", taskId).execute();
        // Only a JSON content type is treated as an error. A missing header falls through to the
        // download.
        String type = execute.header("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            JSONObject object = JSON.parseObject(execute.body());
            throw new RuntimeException("分析服务引擎接口调用失败：" + object.getString("Message"));
        }
        // Streams the engine's body and headers to the servlet response.
        UpAndDownloadUtil.downloadFile(response, execute.bodyStream(), execute.headers());
    }

    @Override
    public JSONArray findRuleRes(String taskId, String RuleCode, Boolean judgeTag, String indicator, Integer iRefId) {
        // Each filter is appended only when non-null. For example, judgeTag true adds
        // "&judgeTag=true".
        return results(get(analysisMapping + "/result/rule/findRuleRes?taskId=" + encode(taskId) + param("RuleCode", RuleCode)
                + param("judgeTag", judgeTag) + param("indicator", indicator) + param("iRefId", iRefId)));
    }

    /**
     * An empty reply gives null; otherwise the whole reply (StatusCode, Message, Results) is
     * returned and its status is left to the caller.
     */
    private JSONObject get(String path) {
        // The status is not checked here; results or the caller must check it.
        String responseStr = HttpRequest.get(geoserver3ConfigService.getUrl() + path)
                .header("access-token", geoserver3ConfigService.getAccessKey()).execute().body();
        return StringUtils.isEmpty(responseStr) ? null : JSON.parseObject(responseStr);
    }

    /**
     * Unlike get, an empty body here throws instead of returning null.
     */
    private JSONObject post(String path, String body) {
        String responseStr = HttpRequest.post(geoserver3ConfigService.getUrl() + path)
                .header("access-token", geoserver3ConfigService.getAccessKey()).body(body).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        return JSON.parseObject(responseStr);
    }

    /**
     * Results of a 200 reply; any other status is logged and thrown.
     */
    private JSONArray results(JSONObject responseObj) {
        if (responseObj == null) {
            return null;
        }
        // Only a StatusCode equal to CommonConstant.STATUS_SUCCESS yields the Results array.
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            return responseObj.getJSONArray("Results");
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    private static String param(String name, Object value) {
        // For example, param("serviceId", "a b") gives "&serviceId=a%20b", and a null value gives
        // "".
        return value == null ? "" : "&" + name + "=" + encode(String.valueOf(value));
    }

    /**
     * A null value becomes "", so findById(null) sends "?id=" with an empty value.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder turns spaces into "+", which is then swapped for %20. A literal '+' is
            // already %2B at that point, so the swap leaves it alone.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
