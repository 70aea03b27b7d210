/*
 * Acts as an HTTP client for a remote analysis server. Each public method builds a URL from a
 * configured or caller-supplied base address, sends a GET or POST with the access key in the
 * "access-token" header through Hutool, and parses the JSON reply with fastjson. The lookup, save,
 * delete and list methods unwrap a StatusCode/Results/Message envelope: an empty body gives null
 * or false, and a non-success code is logged and rethrown with the server's Message. The analysis,
 * cover-info and statistics calls return the parsed reply unchecked. save also grants the current
 * application access to the service it just created, so the grant call runs only after the remote
 * create succeeds.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garralin.ns.geoserver3.constant.CommonConstant;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;
import com.garralin.ns.geoserver3.service.IGeoserver3GrantService;
import com.garralin.ns.geoserver3.service.IYZFXService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YZFXServiceImpl implements IYZFXService {
    private static final Logger log = LoggerFactory.getLogger(YZFXServiceImpl.class);

    /**
     * Path prefix for the endpoints that look up, save, delete and list service definitions.
     */
    private String RequestMapping = "/rest/manage/yzfx";
    /**
     * Path prefix for the endpoints that run analyses and describe them (metadata, getCoverInfo,
     * StatByResult, algorithmFields).
     */
    private String analysisMapping = "/rest/yzfx";

    @Autowired
    private IGeoserver3ConfigService geoserver3ConfigService;
    @Autowired
    private IGeoserver3GrantService geoserver3GrantService;

    /**
     * Asks the server whether a service with this name exists. An empty body means false. The name
     * is appended to the query string as it is.
     */
    @Override
    public boolean checkIsExist(String serviceName) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String findUrl = url + RequestMapping + "/checkIsExist?serviceName=" + serviceName;
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return false;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        // Only a StatusCode equal to the success constant is accepted. Any other code is logged
        // and raised as a RuntimeException carrying the server's Message, so callers see the
        // remote reason.
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            // On success, Results carries the existence flag itself.
            return responseObj.getBoolean("Results");
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Fetches one service detail by id from the configured server with the configured key. It
     * returns null when either the body or the Results field is empty.
     */
    @Override
    public TbAnalysisYZFXDetail findById(String serviceId) {
        String url = geoserver3ConfigService.getUrl();
        String findUrl = url + RequestMapping + "/findDetail?id=" + serviceId;
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisYZFXDetail.class);
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Same protocol as the id lookup above, but the caller supplies the server root and key. This
     * lets one configured instance query a different server.
     */
    @Override
    public TbAnalysisYZFXDetail findById(String serverRootUrl, String serviceId, String accessKey) {
        String findUrl = serverRootUrl + RequestMapping + "/findDetail?id=" + serviceId;
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisYZFXDetail.class);
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Looks a detail up by service name instead of id. Empty replies map to null in the same way,
     * and error codes throw.
     */
    @Override
    public TbAnalysisYZFXDetail findByName(String serviceName) {
        String url = geoserver3ConfigService.getUrl();
        String findUrl = url + RequestMapping + "/findDetailByName?serviceName=" + serviceName;
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr, TbAnalysisYZFXDetail.class);
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Creates a service by posting the whole detail as JSON. The object returned is the server's
     * copy, not the argument.
     */
    @Override
    public TbAnalysisYZFXDetail save(TbAnalysisYZFXDetail yzfxDetail) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String saveUrl = url + RequestMapping + "/save";
        String paramMapStr = JSON.toJSONString(yzfxDetail);
        String responseStr = HttpRequest.post(saveUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            // The parsed detail must carry the id the server assigned, because the grant call that
            // follows uses it to give the configured application access.
            TbAnalysisYZFXDetail detail = JSON.parseObject(resultStr, TbAnalysisYZFXDetail.class);
            //授予当前应用访问新建服务的权限（需要服务id）
            geoserver3GrantService.grantedById(geoserver3ConfigService.getApplicationGuid(),detail.getId());
            // If the grant call throws, this return is never reached, even though the service
            // already exists remotely.
            return detail;
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Deletes by id through a GET request. Unlike the other management calls, an error status is
     * only logged and reported as false rather than thrown.
     */
    @Override
    public boolean delete(String serviceId) {
        String url = geoserver3ConfigService.getUrl();
        String accessKey = geoserver3ConfigService.getAccessKey();
        String findUrl = url + RequestMapping + "/delete?id=" + serviceId;
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return false;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            return true;
        } else {
            log.error(responseObj.getString("Message"));
            return false;
        }
    }

    /**
     * Posts with no body and returns Results as fastjson produced it. Depending on the reply this
     * is a JSONObject, a JSONArray or a plain value, so callers must inspect the type.
     */
    @Override
    public Object findCustoms() {
        String url = geoserver3ConfigService.getUrl();
        String saveUrl = url + RequestMapping + "/findCustoms";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(saveUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            return responseObj.get("Results");
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Requests the metadata of a named service under the analysis prefix. The name is placed into
     * the path without encoding, unlike the path built by analysis.
     */
    @Override
    public ServiceMetadataDAO metadata(String name) {
        String url = geoserver3ConfigService.getUrl();
        String saveUrl = url + analysisMapping + "/" + name + "/metadata";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.post(saveUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr,ServiceMetadataDAO.class);
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Derives the metadata address from a full service URL by inserting "/metadata" before any
     * query string. The request goes to whatever server that URL names.
     */
    @Override
    public ServiceMetadataDAO metadata(String serverUrl, String ApplicationGUID, String accessKey) {
        String saveUrl = serverUrl + "/metadata";
        if(serverUrl.indexOf("?")>-1){//带参数
            // For example, "/rest/yzfx/abc?k=v" becomes "/rest/yzfx/abc/metadata?k=v". A plain
            // "/metadata" append would instead land inside the query value.
            saveUrl = serverUrl.split("\\?")[0] + "/metadata?" + serverUrl.split("\\?")[1];
        }
        String responseStr = HttpRequest.post(saveUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr,ServiceMetadataDAO.class);
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Runs the named analysis on the configured server. It calls check on the config service
     * first, before any request is built.
     */
    @Override
    public JSONObject analysis(Map<String, Object> param, String serviceName) {
        geoserver3ConfigService.check();
        // This writes into the caller's map, so the configured application GUID overrides any
        // value the caller put there. The caller sees the change after the call.
        param.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        // saverecord comes from config only when the caller left it out, so an explicit value,
        // including false, is kept.
        if(!param.containsKey("saverecord")){
            param.put("saverecord", geoserver3ConfigService.saveRecord());
        }
        String url = geoserver3ConfigService.getUrl();
        // The service name is encoded as a single path segment, so characters like spaces, '/' or
        // '.' cannot change the route.
        String serverUrl = url + analysisMapping + "/" + encodePathSegment(serviceName);
        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        // Only an empty body is treated as a failure here. A reply with an error StatusCode is
        // returned as is, and the caller must check it.
        if(StringUtils.isEmpty(responseStr)){
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj;
    }

    /**
     * Posts straight to a full analysis URL with a caller-supplied key. The caller's
     * ApplicationGUID is written only when it is non-empty, so any value already in param
     * otherwise stays. saverecord still defaults from the local config.
     */
    @Override
    public JSONObject analysis(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey) {
        if(StringUtils.isNotEmpty(ApplicationGUID)){
            param.put("ApplicationGUID", ApplicationGUID);
        }
        if(!param.containsKey("saverecord")){
            param.put("saverecord", geoserver3ConfigService.saveRecord());
        }
        String paramMapStr = JSON.toJSONString(param);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj;
    }

    /**
     * Fetches cover information for one task id from the configured server. It runs check first
     * and returns the raw envelope.
     */
    @Override
    public JSONObject getCoverInfo(String uniqueTaskId) {
        geoserver3ConfigService.check();

        //分析结果信息
        String url = geoserver3ConfigService.getUrl();
        String serverUrl = url + analysisMapping + "/getCoverInfo?uniqueTaskId=" + uniqueTaskId;
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(serverUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj;
    }

    /**
     * Builds the getCoverInfo address as a sibling of the given analysis URL. It returns null when
     * no URL is given.
     */
    @Override
    public JSONObject getCoverInfo(String serverUrl, String uniqueTaskId, String ApplicationGUID, String accessKey) {
        if(StringUtils.isEmpty(serverUrl)){
            return null;
        }
        String url = serverUrl;
        String queryParam = "";
        if(serverUrl.indexOf("?")>-1){//带参数
            String[] urlParams = serverUrl.split("\\?");
            url = urlParams[0];
            queryParam = urlParams[1];
        }
        // Drops the last path segment and appends the task id. For example, "/rest/yzfx/buf?a=1"
        // with task T becomes "/rest/yzfx/getCoverInfo?uniqueTaskId=T", and then "&a=1" is added
        // below.
        String _serverUrl = url.substring(0,url.lastIndexOf('/')) + "/getCoverInfo?uniqueTaskId=" + uniqueTaskId;
        //自定义算法其它参数都要带上
        if(StringUtils.isNotEmpty(queryParam)){
            _serverUrl += "&" + queryParam;
        }
        String responseStr = HttpRequest.get(_serverUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj;
    }

    /**
     * Asks the named service to compute statistics over an earlier result. analysisResult must be
     * JSON array text; fastjson parses it before any request, so malformed text fails locally.
     */
    @Override
    public JSONObject statByResult(String serviceName, String analysisResult) {
        geoserver3ConfigService.check();

        Map<String, Object> params = new HashMap<>();
        // A fresh random AnalysisID is generated on every call, so repeated calls are never tied
        // together by id.
        params.put("AnalysisID", UUID.randomUUID().toString());
        params.put("analysisResult", JSONArray.parseArray(analysisResult));
        params.put("ApplicationGUID", geoserver3ConfigService.getApplicationGuid());
        String url = geoserver3ConfigService.getUrl();
        // The service name goes through the same segment encoding as in analysis, followed by the
        // fixed "/StatByResult" suffix.
        String serverUrl = url + analysisMapping + "/" + encodePathSegment(serviceName) + "/StatByResult";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(params);
        String responseStr = HttpRequest.post(serverUrl).header("access-token", accessKey).body(paramMapStr).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            throw new RuntimeException("分析服务引擎：网络请求失败");
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        return responseObj;
    }

    /**
     * Lists base info for all services on the configured server. The TypeReference makes fastjson
     * build typed list elements rather than generic JSON objects.
     */
    @Override
    public List<TbAnalysisBaseInfo> findAll() {
        String url = geoserver3ConfigService.getUrl();
        String findUrl = url + RequestMapping + "/findAll";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr, new TypeReference<List<TbAnalysisBaseInfo>>(){});
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Same listing against a caller-chosen server root and key.
     */
    @Override
    public List<TbAnalysisBaseInfo> findAll(String serverRootUrl, String accessKey) {
        String findUrl = serverRootUrl + RequestMapping + "/findAll";
        String responseStr = HttpRequest.get(findUrl).header("access-token", accessKey).execute().body();
        if(StringUtils.isEmpty(responseStr)){
            return null;
        }
        JSONObject responseObj = JSON.parseObject(responseStr);
        if (responseObj.getInteger("StatusCode").equals(CommonConstant.STATUS_SUCCESS)) {
            String resultStr = responseObj.getString("Results");
            if(StringUtils.isEmpty(resultStr)){
                return null;
            }
            return JSON.parseObject(resultStr, new TypeReference<List<TbAnalysisBaseInfo>>(){});
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    /**
     * Sends a custom analysis item to algorithmFields to learn its result fields. It then returns
     * locally built metadata describing the "custom-datasource" endpoint on the configured server,
     * with those fields nested under Results.
     */
    @Override
    public ServiceMetadataDAO getAlgorithmFieldsMeta(Map<String, Object> customAnalysisItem) {
        String url = geoserver3ConfigService.getUrl();
        String saveUrl = url + analysisMapping + "/algorithmFields";
        String accessKey = geoserver3ConfigService.getAccessKey();
        String paramMapStr = JSON.toJSONString(customAnalysisItem);
        String responseStr = HttpRequest.post(saveUrl).header("access-token", accessKey)
                .body(paramMapStr)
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
            // These field descriptions are the only server-derived part of the returned metadata;
            // every other value below is fixed.
            List<ServiceMetadataDAO.ResultInfo> fields = JSON.parseObject(resultStr, new TypeReference<List<ServiceMetadataDAO.ResultInfo>>() {});

            ServiceMetadataDAO dao = new ServiceMetadataDAO();
            // The URL points at the configured server, not at any address inside the item that was
            // posted.
            dao.setUrl(url + analysisMapping+"/custom-datasource");
            dao.setServiceName("custom-datasource");
            dao.setServiceType("yzfx");
            dao.setMethod("POST");
            // Parsing "[]" gives an empty, non-null parameter-info list.
            dao.setParamsInfo(JSON.parseObject("[]", new TypeReference<List<ServiceMetadataDAO.ParamInfo>>(){}));
            // The request template has one block with empty WKT, DK_ID and WKID, IsAdjustResult
            // false, and an empty where clause. Parsing it into a TreeMap keeps the keys in sorted
            // order.
            String jsonParam = "{\"Blocks\":[{\"WKT\":\"\",\"DK_ID\":\"\",\"WKID\":\"\"}],\"IsAdjustResult\":false,\"filter\":{\"whereclause\":\"\"}}";
            dao.setParamsMap(JSON.parseObject(jsonParam, new TypeReference<TreeMap<String,Object>>(){}));
            dao.setProduces("application/json;charset=UTF-8");
            // Fixed descriptions of the five envelope fields: StatusCode, Message, UniqueTaskID,
            // AnalysisID and Results, in orders 1 to 5.
            String resultsInfoStr = "[{\"type\":\"Integer\",\"description\":\"\",\"order\":1,\"tag\":\"0\",\"alias\":\"请求状态码\",\"children\":null,\"tableFieldName\":null,\"name\":\"StatusCode\"},{\"type\":\"String\",\"description\":\"\",\"order\":2,\"tag\":\"0\",\"alias\":\"请求提示信息\",\"children\":null,\"tableFieldName\":null,\"name\":\"Message\"},{\"type\":\"String\",\"description\":\"\",\"order\":3,\"tag\":\"0\",\"alias\":\"任务唯一标识\",\"children\":null,\"tableFieldName\":null,\"name\":\"UniqueTaskID\"},{\"type\":\"String\",\"description\":\"\",\"order\":4,\"tag\":\"0\",\"alias\":\"服务调用方请求标识\",\"children\":null,\"tableFieldName\":null,\"name\":\"AnalysisID\"},{\"type\":\"Array\",\"description\":\"\",\"order\":5,\"tag\":\"0\",\"alias\":\"分析结果\",\"children\":[],\"tableFieldName\":null,\"name\":\"Results\"}]";
            List<ServiceMetadataDAO.ResultInfo> resultInfos = JSON.parseObject(resultsInfoStr, new TypeReference<List<ServiceMetadataDAO.ResultInfo>>() {});
            // Only the entry named Results (ignoring case) gets the server's fields as children.
            // The other four keep their null or empty children.
            resultInfos.forEach(item->{
                if("Results".equalsIgnoreCase(item.getName())){
                    item.setChildren(fields);
                }
            });
            dao.setResultsInfo(resultInfos);
            // Sample response with StatusCode 200 and empty values, also held as a sorted TreeMap.
            String jsonResults = "{\"AnalysisID\":\"\",\"Message\":\"\",\"Results\":[],\"StatusCode\":200,\"UniqueTaskID\":\"\"}";
            dao.setResultsMap(JSON.parseObject(jsonResults, new TypeReference<TreeMap<String,Object>>(){}));
            return dao;
        } else {
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }


    /**
     * Encodes a value for use as one URL path segment. String.valueOf turns null into the text
     * "null". URLEncoder uses form encoding, so a space becomes '+' and is then rewritten to
     * "%20". A literal '+' is already "%2B" and is not affected. '.' is left alone by URLEncoder,
     * so it is escaped to "%2E" here; for example, "a b.c" becomes "a%20b%2Ec", and ".." cannot
     * act as a relative segment.
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run; it is wrapped as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
