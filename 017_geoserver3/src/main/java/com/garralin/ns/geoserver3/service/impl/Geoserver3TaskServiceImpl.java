/*
 * Queries analysis tasks on the remote engine under /rest/task and exports task reports. Each of
 * the seven task queries first runs checkVersion, builds its URL from the configured base, and
 * sends the access key in the access-token header. An empty body or empty Results gives null. Six
 * of the queries map Results onto task DTOs and log and rethrow an unsuccessful StatusCode with
 * the reply's Message, while findResult returns the raw envelope. exportReport skips the version
 * check, goes through createHttp and getRes, and streams the engine's file to the servlet response
 * when the reply is not JSON.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskFilter;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskPageResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskParam;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.sys.utils.UpAndDownloadUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Geoserver3TaskServiceImpl implements IGeoserver3TaskService {
    private final static Logger log = LoggerFactory.getLogger(Geoserver3TaskServiceImpl.class);

    /**
     * Prefix for every task query. exportReport uses a /rest/report path instead.
     */
    private String RequestMapping = "/rest/task";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Override
    public TbAnalysisTask findTaskById(String taskId) {
        // Fails before any request when the configured engine version is below 3.1.
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + RequestMapping + "/findTaskById?taskId="+encodeParam(taskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(serverUrl)
                .header("access-token", accessKey)
                .execute().body();
        // An empty body gives null. The HTTP status is never consulted; only the StatusCode inside
        // the JSON decides success.
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        // A successful reply with empty Results still returns null, so a null result alone does
        // not say which case occurred.
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }

            return JSON.parseObject(resultStr, TbAnalysisTask.class);
        }
        // The message is both logged and carried in the thrown exception.
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public List<TbAnalysisTask> findTaskByIds(List<String> taskIds) {
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        // The ids are joined with commas before encoding, so each comma itself is sent as %2C; for
        // example, [a, b] goes out as taskIds=a%2Cb. An empty list sends an empty taskIds value,
        // and String.join rejects a null list.
        String serverUrl = url + RequestMapping + "/findTaskByIds?taskIds="+encodeParam(String.join(",", taskIds));
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(serverUrl)
                .header("access-token", accessKey)
                .execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }

            // Results is parsed as a JSON array of tasks.
            return JSON.parseArray(resultStr, TbAnalysisTask.class);
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }
    @Override
    public List<TbAnalysisTask> findSubTasks(String taskId) {
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + RequestMapping + "/findSubTasks?taskId="+encodeParam(taskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        // This lookup is a POST, but taskId is still in the query string and no body is sent.
        String responseStr = HttpRequest.post(serverUrl)
                .header("access-token", accessKey)
                .execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }

            return JSON.parseArray(resultStr, TbAnalysisTask.class);
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public TbAnalysisTaskParam findTaskParam(String taskId) {
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + RequestMapping + "/findTaskParam?taskId="+encodeParam(taskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(serverUrl)
                .header("access-token", accessKey)
                .execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }

            // Results is read as a single parameter object, not a list.
            return JSON.parseObject(resultStr, TbAnalysisTaskParam.class);
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public List<TbAnalysisTaskLog> findTaskLog(String taskId) {
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + RequestMapping + "/findTaskLog?taskId="+encodeParam(taskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(serverUrl)
                .header("access-token", accessKey)
                .execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            // Results is parsed as a list of log entries.
            return JSON.parseArray(resultStr, TbAnalysisTaskLog.class);
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public JSONObject findResult(String taskId) {
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + RequestMapping + "/findResult?taskId="+encodeParam(taskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(serverUrl)
                .header("access-token", accessKey)
                .execute().body();
        // Only an empty body is handled here. There is no StatusCode check, so a failure envelope
        // is returned like a success and the caller must inspect StatusCode itself.
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj;
    }

    @Override
    public TbAnalysisTaskPageResult findTaskByFilter(TbAnalysisTaskFilter filter) {
        checkVersion();
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + RequestMapping + "/findTaskByFilter";
        String accessKey = geoserver3ConfigService.getAccessKey();
        // The filter is serialised to JSON and sent as the POST body.
        String filterStr = JSON.toJSONString(filter);
        String responseStr = HttpRequest.post(serverUrl)
                .header("access-token", accessKey)
                .body(filterStr)
                .execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if(responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)){
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                // An empty Results gives null rather than an empty page.
                return null;
            }
            List<TbAnalysisTask> list = JSON.parseArray(resultStr, TbAnalysisTask.class);
            // total and totalPage are read from the top level of the reply, beside Results, and
            // unboxed into int, so both must be present in a successful reply.
            int total = responseObj.getInteger("total");
            int totalPage = responseObj.getInteger("totalPage");

            TbAnalysisTaskPageResult pageResult = new TbAnalysisTaskPageResult();
            pageResult.setTotal(total);
            pageResult.setTotalPage(totalPage);
            pageResult.setList(list);
            return pageResult;
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    @Override
    public void exportReport(HttpServletResponse response, String taskId) {
        // taskId is sent as a form parameter of a POST, and no version check runs on this path.
        HttpRequest http = createHttp(Method.POST, "/rest/report/exportByTaskId");
        http.form("taskId",taskId);
        HttpResponse execute = http.execute();
        String type = execute.header("Content-Type");
        // a JSON reply, or one with no content type, carries an error; anything else is the report file
        if(type == null || StringUtils.startsWithIgnoreCase(type, "application/json")) {
            // getRes throws on a non-200 status or a failed StatusCode. If the JSON reports
            // success, it returns and nothing is written to response.
            getRes(execute);
        }else{
            // The engine's body stream and headers are passed to the download helper, which writes
            // them to the servlet response.
            UpAndDownloadUtil.downloadFile(response, execute.bodyStream(),execute.headers());
        }
    }

    /**
     * Joins the base URL with path and adds the access-token header. This version calls neither
     * check() nor checkVersion.
     */
    private HttpRequest createHttp(Method method, String path){
        String url = geoserver3ConfigService.getUrl()+path;
        HttpRequest request = HttpUtil.createRequest(method,url);
        String accessKey = geoserver3ConfigService.getAccessKey();
        request.header("access-token", accessKey);
        return request;
    }

    /**
     * A non-200 status throws with the raw body, and a parsed StatusCode other than success throws
     * with the reply's Message. Only a successful envelope is returned.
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
     * Form-encodes the value as UTF-8 and rewrites '+' as %20, so "t 1" becomes t%201 while a
     * literal '+' stays %2B. A null value passes through as null.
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
     * Treats the configured version as a decimal number. "3.0" parses to 3.0 and throws, "3.1" and
     * "3.10" both parse to 3.1 and pass, and "4" passes. A dotted form such as "3.1.2" makes
     * parseDouble throw NumberFormatException, and a null version throws NullPointerException.
     */
    private void checkVersion(){
        String version = geoserver3ConfigService.getVersion();
        Double dVersion = Double.parseDouble(version);
        if(dVersion<3.1){
            throw new RuntimeException("请应用支撑服务引擎版本至3.1或以上版本");
        }
    }
}
