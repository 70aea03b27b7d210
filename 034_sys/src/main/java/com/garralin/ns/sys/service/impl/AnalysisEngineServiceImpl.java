/*
 * Builds endpoint URLs for a remote analysis engine, calls the engine over HTTP and returns its
 * parsed fastjson reply. Endpoint URLs are a base URL plus a fixed path. The base URL is read from
 * the dictionary through dictService under the request-source key, and getBaseUrl throws when it
 * is blank. getAnalysisEngineResultByType takes a type string that selects one endpoint and
 * request style. The cache, custom, table-detail and custom-stat methods each call their own
 * endpoint directly. A reply counts as successful only when its Message field equals the
 * configured success value.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.service.IAnalysisEngineService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Data
@Service
public class AnalysisEngineServiceImpl implements IAnalysisEngineService {
    private Logger logger = LoggerFactory.getLogger(AnalysisEngineServiceImpl.class);

    @Autowired
    private DictService dictService;
    @Autowired
    private ConstantConfig constantConfig;

    /**
     * The GUID and the two callback URLs come straight from dictionary entries. Unlike getBaseUrl,
     * nothing here checks for blanks, so a missing entry comes back as an empty string.
     */
    @Override
    public String getApplicationGUID() throws Exception {
        return getItemText(
                constantConfig.getANALYSIS_ENGINE_SOURCE_REQUEST(),
                constantConfig.getKEY_APPLICATION_GUID()
        );
    }

    @Override
    public String getProgressCallBackUrl() throws Exception {
        return getItemText(
                constantConfig.getANALYSIS_ENGINE_SOURCE_REQUEST(),
                constantConfig.getKEY_PROGRESS_CALLBACK()
        );
    }

    @Override
    public String getStatusCallbackUrl() throws Exception {
        return getItemText(
                constantConfig.getANALYSIS_ENGINE_SOURCE_REQUEST(),
                constantConfig.getKEY_STATUS_CALLBACK()
        );
    }

    /**
     * @Description: 数据抽取url
     * @return: java.lang.String
     * @throws Exception
     */
    @Override
    public String getDataExtractionUrl() throws Exception {
        // Every endpoint getter below goes through getBaseUrl, so a missing base URL throws before
        // any request is built.
        return getBaseUrl() + "/rest/extract/do";
    }

    @Override
    public String getDataExtractionByXzqUrl() throws Exception {
        return getBaseUrl() + "/rest/extract/doxzq";
    }
    @Override
    public String queryJobLogsByIds() throws Exception {
        return getBaseUrl() + "/rest/task/getJobLogsByjobIds";
    }

    @Override
    public String queryRegionGroupTreeUrl() throws Exception {
        return getBaseUrl() + "/rest/region/queryRegionGroupTree";
    }

    @Override
    public String queryRegionByCode() throws Exception {
        return getBaseUrl() + "/rest/region/queryRegionByCode";
    }

    @Override
    public String queryRegionByPCode() throws Exception {
        return getBaseUrl() + "/rest/region/queryRegionByPCode";
    }

    @Override
    public String queryAllRegionTreeByGroup() throws Exception {
        return getBaseUrl() + "/rest/region/queryAllRegionTreeByGroup";
    }


    @Override
    public String getDataExactionDownLoadUrl() throws Exception {
        // The trailing question mark lets the download branch append its encoded query string
        // directly.
        return getBaseUrl() + "/rest/extract/download?";
    }

    @Override
    public String getDjfxAndStatUrl() throws Exception {
        return getBaseUrl() + "/rest/djfxAndStat";
    }

    @Override
    public String getDjfxAndStatDetailUrl() throws Exception {
        return getBaseUrl() + "/rest/manage/djfxAndStat/findDetailByName";
    }

    @Override
    public String getDjfxStatCache() throws Exception {
        return getBaseUrl() + "/rest/djfxStat/getCache";
    }

    @Override
    public String getCustom() throws Exception {
        return getBaseUrl() + "/rest/djfx-custom";
    }

    @Override
    public String getCustomStat() throws Exception {
        return getBaseUrl() + "/rest/djfx-custom/stat";
    }

    @Override
    public String getTableDetail() throws Exception {
        // getTableDetail(String) appends the table id to this URL without encoding it, so the id
        // must already be URL-safe.
        return getBaseUrl() + "/rest/manage/datasource/findTableById?tableId=";
    }

    @Override
    public String getBaseUrl() throws Exception {
        String baseUrl = getItemText(
                constantConfig.getANALYSIS_ENGINE_SOURCE_REQUEST(),
                constantConfig.getKEY_DATA_EXTRACTION_URL()
        );

        // getItemText returns an empty string for a missing dictionary entry, so this blank check
        // is what turns missing configuration into an error for every endpoint getter.
        if (StrUtil.isBlank(baseUrl)) {
            throw new Exception("压占分析提取模式下未配置环境信息，请确认！");
        }

        return baseUrl;
    }

    @Override
    public String getItemText(String key, String subKey) throws Exception {
        // Looks up one dictionary value by key and sub-key and maps a missing entry to an empty
        // string rather than null, so callers can concatenate or blank-check without a null test.
        DictValue dictValue = dictService.findDictValueByDictKey(
                key,
                subKey
        );

        if (dictValue != null) {
            return dictValue.getItemText();
        }

        return "";
    }


    /**
     * 解析反馈给服务端文本
     *
     * @param paramMap 请求post请求参数
     * @param jsonObject 请求查询参数
     * @param type 接口类型
     */
    @Override
    public JSONObject getAnalysisEngineResultByType(Map<String, Object> paramMap, JSONObject jsonObject, String type) throws Exception {
        // These four values are written into whichever request object is given, so the engine
        // receives the callback addresses. The analysis id is always sent empty.
        String ApplicationGUID = getApplicationGUID();
        String AnalysisID = "";//业务标记
        String progressCallback = getProgressCallBackUrl();
        String statusCallback = getStatusCallbackUrl();
        String result = "";

        // The fields are added only to a non-empty map and a non-null JSON object. They are
        // written into the caller's own objects, so the caller can see them after the call.
        if (MapUtil.isNotEmpty(paramMap)) {
            paramMap.put("ApplicationGUID", ApplicationGUID);
            paramMap.put("AnalysisID", AnalysisID);
            paramMap.put("progressCallback", progressCallback);
            paramMap.put("statusCallback", statusCallback);
        }
        //请求实体
        if(!JSONUtil.isNull(jsonObject)){
            jsonObject.put("ApplicationGUID", ApplicationGUID);
            jsonObject.put("AnalysisID", AnalysisID);
            jsonObject.put("progressCallback", progressCallback);
            jsonObject.put("statusCallback", statusCallback);
        }

        try {
            // The type is compared against configured constants to pick one endpoint. Form
            // branches send paramMap as form fields through HttpUtil.post, and JSON branches send
            // jsonObject as a UTF-8 body. The by-parent-code branch sends jsonObject as GET query
            // parameters.
            if (constantConfig.getQUERY_JOB_LOGS_BY_IDS().equals(type)) {
                result = HttpUtil.post(queryJobLogsByIds(), paramMap);
            }else if(constantConfig.getQUERY_REGION_GROUP_TREE_URL().equals(type)){
                result = HttpRequest.post(queryRegionGroupTreeUrl())
                        .body(jsonObject.toJSONString())
                        .contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8)
                        .execute().body();
            }else if(constantConfig.getQUERY_REGION_BY_CODE().equals(type)){
                result = HttpUtil.post(queryRegionByCode(), paramMap);
            }else if(constantConfig.getQUERY_REGION_BY_PCODE().equals(type)){
                result = HttpUtil.get(queryRegionByPCode(), jsonObject);
            }else if(constantConfig.getQUERY_ALL_REGION_TREE_BY_GROUP().equals(type)){
                result = HttpUtil.post(queryAllRegionTreeByGroup(), paramMap);
            }else if(constantConfig.getGET_DATA_EXTRACTION_BY_XZQ_URL().equals(type)){
                result = HttpRequest.post(getDataExtractionByXzqUrl())
                                    .body(jsonObject.toJSONString())
                                    .contentType("application/json")
                                    .charset(CharsetUtil.CHARSET_UTF_8)
                                    .execute().body();
            } else if(constantConfig.getGET_DATA_EXTRACTION_URL().equals(type)){
                result = HttpRequest.post(getDataExtractionUrl())
                            .body(jsonObject.toJSONString())
                            .contentType("application/json")
                            .charset(CharsetUtil.CHARSET_UTF_8)
                            .execute().body();
            }else if(constantConfig.getGET_DATA_EXACTION_DOWNLOAD_URL().equals(type)){
                StringBuilder stringBuilder = new StringBuilder();
                // Each entry gets a leading ampersand and has its key and value UTF-8 encoded, and
                // substring(1) then drops the first ampersand. Example: {a=1, b=x y} gives
                // a=1&b=x+y after the question mark. An empty map makes substring(1) throw, and
                // the catch below reports that as a call failure.
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    stringBuilder.append("&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                JSONObject object = new JSONObject();
                // This branch makes no HTTP call. It returns the built link with a success Message
                // straight away, skipping the reply check below.
                object.put("downloadUrl", getDataExactionDownLoadUrl() + stringBuilder.substring(1));
                object.put("Message", constantConfig.getSUCCESS());
                return object;
            }else if(constantConfig.getDJFX_STAT_URL().equals(type)){
                // The service name becomes one encoded path segment, and a missing serviceName
                // arrives as the text null through String.valueOf. Example: serviceName land use
                // gives <base>/rest/djfxAndStat/land%20use. The whole jsonObject, serviceName
                // included, is also sent as the body.
                result = HttpRequest.post(String.format("%s/%s",getDjfxAndStatUrl(),encodePathSegment(String.valueOf(jsonObject.getString("serviceName")))))
                        .body(jsonObject.toJSONString())
                        .contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8)
                        .execute().body();
            }
        }catch (Exception e){
            // Any exception while building or sending the request is replaced by an
            // IllegalAccessException with a generic message. The log line records the time and the
            // type.
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员:" + type);
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        // The reply must parse to an object whose Message equals the success value. Otherwise the
        // same generic failure is logged and thrown, so this method only ever returns successful
        // replies.
        JSONObject object = JSONObject.parseObject(result);
        String message =object.getString("Message");
        if(!ObjectUtil.isNull(message) && constantConfig.getSUCCESS().equals(message)){
                return object;
        }
        logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员:" + type);
        throw new IllegalAccessException("接口调用失败，请联系管理员!");
    }

    private static String encodePathSegment(String segment) throws UnsupportedEncodingException {
        // Dot segments are rejected before encoding because URLEncoder leaves dots unchanged, and
        // they would otherwise act as relative path steps. URLEncoder turns a space into a plus
        // sign, which is replaced with %20 for use in a path. A literal plus in the input is
        // already encoded as %2B, so the replace does not touch it.
        if (".".equals(segment) || "..".equals(segment)) {
            throw new IllegalArgumentException("服务名称不合法：" + segment);
        }
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }

    @Override
    public boolean getOnlineStatisticsCache(JSONObject jsonObject) throws Exception {
        // The engine is called only when tables holds at least two entries. An empty object, or
        // zero or one table, returns false without sending anything.
        if(jsonObject.isEmpty() ||
                jsonObject.getJSONArray("tables").isEmpty() ||
                jsonObject.getJSONArray("tables").size() <= 1
        ){
            return false;
        }
        String result = "";
        try {
            result = HttpRequest.post(getDjfxStatCache())
                    .body(jsonObject.toJSONString())
                    .contentType("application/json")
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
        }catch (Exception e){
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        JSONObject object = JSONObject.parseObject(result);
        String message =object.getString("Message");
        // A non-success reply yields false rather than an exception, unlike a failed request
        // above, which throws.
        if(StrUtil.isNotBlank(message) && constantConfig.getSUCCESS().equals(message)){
            return true;
        }
        return false;
    }

    @Override
    public JSONObject doCustom(JSONObject jsonObject) throws IllegalAccessException {
        JSONObject object = new JSONObject();
        // Uses the same two-table minimum as getOnlineStatisticsCache. Below it, an empty object
        // is returned and nothing is sent.
        if(jsonObject.isEmpty() ||
                jsonObject.getJSONArray("tables").isEmpty() ||
                jsonObject.getJSONArray("tables").size() <= 1
        ){
            return object;
        }
        String result = "";
        try {
            result = HttpRequest.post(getCustom())
                    .body(jsonObject.toJSONString())
                    .contentType("application/json")
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
        }catch (Exception e){
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

         object = JSONObject.parseObject(result);
        String message =object.getString("Message");
        if(StrUtil.isNotBlank(message) && constantConfig.getSUCCESS().equals(message)){
            // On success only the Results sub-object is returned. Otherwise the full reply comes
            // back, so callers see two different shapes.
            return object.getJSONObject("Results");
        }
        return object;
    }


    @Override
    public JSONObject getTableDetail(String tableId) throws Exception {
        JSONObject object = new JSONObject();
        // A blank id skips the call and returns an empty object. On success the Results sub-object
        // is returned, and otherwise the full reply.
        if(StrUtil.isNotBlank(tableId)){
            String result = "";
            try {
                result = HttpUtil.get(getTableDetail() + tableId);
            }catch (Exception e){
                logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
                throw new IllegalAccessException("接口调用失败，请联系管理员!");
            }

            object = JSONObject.parseObject(result);
            String message =object.getString("Message");
            if(StrUtil.isNotBlank(message) && constantConfig.getSUCCESS().equals(message)){
                return object.getJSONObject("Results");
            }
        }
        return object;
    }

    @Override
    public JSONArray doCustomStat(JSONObject jsonObject) throws IllegalAccessException {
        JSONObject object = new JSONObject();
        JSONArray statList = new JSONArray();
        // The stat call needs a non-blank UniqueTaskID. Without it, or on any non-success reply,
        // an empty array is returned, while a failed request still throws.
        if(jsonObject.isEmpty() || StrUtil.isBlank(jsonObject.getString("UniqueTaskID"))){
            return statList;
        }
        String result = "";
        try {
            result = HttpRequest.post(getCustomStat())
                    .body(jsonObject.toJSONString())
                    .contentType("application/json")
                    .charset(CharsetUtil.CHARSET_UTF_8)
                    .execute().body();
        }catch (Exception e){
            logger.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        object = JSONObject.parseObject(result);
        String message =object.getString("Message");
        if(StrUtil.isNotBlank(message) && constantConfig.getSUCCESS().equals(message)){
            return object.getJSONArray("Results");
        }
        return statList;
    }

}
