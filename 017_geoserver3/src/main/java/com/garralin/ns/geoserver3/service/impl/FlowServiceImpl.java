/*
 * Drives flow analyses on a remote analysis engine over HTTP and reads back their tasks and logs.
 * Each call fetches the engine's base URL, access key and application GUID from
 * geoserver3ConfigService, and each request sends the key in an access-token header. analysis
 * posts the parameters and returns the engine's task ID. task, taskList and logs look that ID up,
 * using the configured version to choose between the engine's /rest/flow query endpoints (below
 * 3.1) and geoserver3TaskService. Metadata comes from tbAnalysisBaseInfoService under the type key
 * "flow".
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.service.IFlowService;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.geoserver3.service.ITbAnalysisBaseInfoService;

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
 * @Description 流程
 */
@Service
public class FlowServiceImpl implements IFlowService {
    private static final Logger log = LoggerFactory.getLogger(FlowServiceImpl.class);

    /**
     * 请求地址
     */
    private String RequestMapping = "/rest/manage/busimodel";

    /**
     * 分析地址
     */
    private String analysisMapping = "/rest/flow";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;

    @Autowired
    private ITbAnalysisBaseInfoService tbAnalysisBaseInfoService;

    @Autowired
    private IGeoserver3TaskService geoserver3TaskService;

    /**
     * Returns false for every name without contacting the engine or any other service.
     */
    @Override
    public boolean checkIsExist(String serviceName) {
        return false;
    }

    /**
     * Delegates with the fixed type key "flow" and the given service name.
     */
    @Override
    public ServiceMetadataDAO metadata(String serviceName) {
        return tbAnalysisBaseInfoService.metadata("flow", serviceName);
    }

    @Override
    public List<TbAnalysisTaskLog> logs(String uniqueTaskId) throws Exception {
        String version = geoserver3ConfigService.getVersion();
        // Versions are compared as numbers. "3.0" parses to 3.0 and takes the direct engine query,
        // while "3.1" or "3.10" both parse to 3.1 and go to the task service. A non-numeric value
        // makes parseDouble throw NumberFormatException.
        Double dVersion = Double.parseDouble(version);

        List<TbAnalysisTaskLog> taskLogs = null;
        if (dVersion < 3.1) {
            taskLogs = findOldLogs(uniqueTaskId);
        } else {
            taskLogs = geoserver3TaskService.findTaskLog(uniqueTaskId);
        }
        return taskLogs;
    }

    @Override
    public List<TbAnalysisTask> taskList(List<String> uniqueTaskIds) {
        String version = geoserver3ConfigService.getVersion();
        Double dVersion = Double.parseDouble(version);

        List<TbAnalysisTask> tasks = null;
        // Uses the same version split as logs; for the older path the ids are sent in one request.
        if (dVersion < 3.1) {
            tasks = findOldTasks(uniqueTaskIds);
        } else {
            tasks = geoserver3TaskService.findTaskByIds(uniqueTaskIds);
        }
        return tasks;
    }

    @Override
    public TbAnalysisTask task(String uniqueTaskId) {
        String version = geoserver3ConfigService.getVersion();
        Double dVersion = Double.parseDouble(version);

        TbAnalysisTask task = null;
        // Uses the same version split as logs, returning a single task or null.
        if (dVersion < 3.1) {
            task = findOldTask(uniqueTaskId);
        } else {
            task = geoserver3TaskService.findTaskById(uniqueTaskId);
        }
        return task;
    }

    /**
     * Adds ApplicationGUID and saverecord to the caller's param map before serialising it, so the
     * map must be modifiable, and any values already under those keys are overwritten.
     */
    @Override
    public String analysis(Map<String, Object> param, String serviceName) {
        // 检查GS服务及配置
        geoserver3ConfigService.check();

        // 补充参数
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        param.put("saverecord", geoserver3ConfigService.saveRecord());

        String url = geoserver3ConfigService.getUrl();
        // The service name is URL-encoded as a path segment, so "river flow" becomes
        // "river%20flow".
        String serverUrl = url + analysisMapping + "/" + encode(serviceName);

        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        // An empty reply is raised as a network failure rather than returned as null, so a blank
        // task ID never reaches the caller from this branch.
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        // Only STATUS_FAIL is treated as an error here. Any other status code falls through and
        // returns UniqueTaskID, which fastjson gives as null when the field is absent.
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_FAIL)) {
            throw new RuntimeException(responseObj.getString("Message"));
        }

        return responseObj.getString("UniqueTaskID");
    }


    /**
     * Queries the pre-3.1 engine with the ID as an encoded query parameter. It returns null when
     * the reply body or Results is empty, parses Results as a JSON array of TbAnalysisTaskLog on
     * success, and otherwise logs and throws the engine's Message.
     */
    private List<TbAnalysisTaskLog> findOldLogs(String uniqueTaskId) {
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping + "/logs?uniqueTaskId=" + encode(uniqueTaskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseArray(resultStr, TbAnalysisTaskLog.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    private List<TbAnalysisTask> findOldTasks(List<String> uniqueTaskIds) {
        String url = geoserver3ConfigService.getUrl();
        // The ids are joined with commas before encoding, so ["a","b"] is sent as
        // uniqueTaskIds=a%2Cb. Empty and failing replies are handled as in findOldLogs.
        String serverUrl = url + analysisMapping + "/taskList?uniqueTaskIds=" + encode(StringUtils.join(uniqueTaskIds, ","));
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseArray(resultStr, TbAnalysisTask.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * Follows the same contract as findOldLogs, but Results is parsed as a single TbAnalysisTask
     * object instead of an array.
     */
    private TbAnalysisTask findOldTask(String uniqueTaskId) {
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping + "/task?uniqueTaskId=" + encode(uniqueTaskId);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).execute().body();
        if (StringUtils.isEmpty(responseStr)) {
            return null;
        }

        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if (StringUtils.isEmpty(resultStr)) {
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisTask.class);
        }

        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * URLEncoder uses form encoding, where a space becomes '+'. Swapping '+' for %20 gives "a b" →
     * "a%20b", while a literal '+' in the input has already become %2B and is left alone. A null
     * value is returned as null. Every Java platform must support UTF-8, so the catch branch is
     * not expected to run.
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
}
