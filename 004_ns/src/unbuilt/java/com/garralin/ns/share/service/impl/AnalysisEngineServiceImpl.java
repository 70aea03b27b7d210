/*
 * Spring implementation that builds analysis-engine endpoint URLs from one configured base address
 * and performs the HTTP calls. Each URL getter appends a fixed path to getBaseUrl, which throws
 * when share.fxfw.dataExtractionUrl is blank, so no remote call proceeds without it.
 * getAnalysisEngineResultByType first adds the application GUID and callback URLs to a non-empty
 * parameter map and to a non-null JSON body. It then picks the endpoint and HTTP verb by comparing
 * the type key with names held by MethodNameConstant, and rejects any reply whose Message is not
 * that constant's success value. doCustom, getTableDetail and doCustomStat each make one call and
 * unwrap the Results field only on success.
 */
package com.garralin.ns.share.service.impl;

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
import com.garralin.ns.share.constant.MethodNameConstant;
import com.garralin.ns.share.service.IAnalysisEngineService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AnalysisEngineServiceImpl implements IAnalysisEngineService {

    private Logger logger =
        LoggerFactory.getLogger(com.garralin.ns.share.service.impl.AnalysisEngineServiceImpl.class);

    /**
     * Supplies the type keys compared in getAnalysisEngineResultByType and the success marker each
     * reply's Message must equal.
     */
    @Autowired
    private MethodNameConstant methodNameConstant;
    /**
     * Blank by default, so the bean starts without the property; it is sent unchanged as
     * ApplicationGUID.
     */
    @Value("${share.fxfw.guid:}")
    private String appGuid;
    /**
     * Blank by default; sent as progressCallback in both request payloads.
     */
    @Value("${share.fxfw.progressCallback:}")
    private String progressCallbackURL;
    /**
     * Blank by default; sent as statusCallback in both request payloads.
     */
    @Value("${share.fxfw.statusCallback:}")
    private String statusCallbackURL;
    /**
     * Serves as the engine base address for every endpoint getter through getBaseUrl; if it is
     * left blank, all of those getters throw.
     */
    @Value("${share.fxfw.dataExtractionUrl:}")
    private String dataExtractionUrl;

    @Override
    public String getApplicationGUID() throws Exception {
        return appGuid;
    }

    @Override
    public String getProgressCallBackUrl() throws Exception {
        return progressCallbackURL;
    }

    @Override
    public String getStatusCallbackUrl() throws Exception {
        return statusCallbackURL;
    }

    @Override
    public String getDataExtractionUrl() throws Exception {
        // Endpoint getters call getBaseUrl rather than reading the field, so a missing base
        // address raises an exception instead of producing a bare relative path such as
        // /rest/extract/do.
        return this.getBaseUrl() + "/rest/extract/do";
    }

    @Override
    public String getDataExtractionByXzqUrl() throws Exception {
        return this.getBaseUrl() + "/rest/extract/doxzq";
    }

    @Override
    public String queryJobLogsByIds() throws Exception {
        return this.getBaseUrl() + "/rest/task/getJobLogsByjobIds";
    }

    /*******************行政区相关接口**********************/
    /*获取行政区地址列表树*/
    @Override
    public String queryRegionGroupTreeUrl() throws Exception {
        return this.getBaseUrl() + "/rest/region/queryRegionGroupTree";
    }

    /*获取行政区全编码信息*/
    @Override
    public String queryRegionByCode() throws Exception {
        return this.getBaseUrl() + "/rest/region/queryRegionByCode";
    }

    /*获取前缀编码相关的行政区信息*/
    @Override
    public String queryRegionByPCode() throws Exception {
        return this.getBaseUrl() + "/rest/region/queryRegionByPCode";
    }

    /*通过分组名称获取行政分区树*/
    @Override
    public String queryAllRegionTreeByGroup() throws Exception {
        return this.getBaseUrl() + "/rest/region/queryAllRegionTreeByGroup";
    }
    /*******************行政区相关接口**********************/


    /**
     * 数据提取（带下载）
     */
    @Override
    public String getDataExactionDownLoadUrl() throws Exception {
        // The trailing ? lets the download branch of getAnalysisEngineResultByType append its
        // encoded key=value pairs directly.
        return this.getBaseUrl() + "/rest/extract/download?";
    }

    /*******************分析统计相关接口**********************/
    @Override
    public String getDjfxAndStatUrl() throws Exception {
        return this.getBaseUrl() + "/rest/djfxAndStat";
    }


    @Override
    public String getDjfxAndStatDetailUrl() throws Exception {
        return this.getBaseUrl() + "/rest/manage/djfxAndStat/findDetailByName";
    }

    @Override
    public String getDjfxStatCache() throws Exception {
        return this.getBaseUrl() + "/rest/djfxStat/getCache";
    }

    @Override
    public String getCustom() throws Exception {
        return this.getBaseUrl() + "/rest/djfx-custom";
    }

    @Override
    public String getCustomStat() throws Exception {
        return this.getBaseUrl() + "/rest/djfx-custom/stat";
    }
    /*******************分析统计相关接口**********************/

    /*数据库表格字段详情*/
    @Override
    public String getTableDetail() throws Exception {
        // Ends with tableId= so getTableDetail(String) can append the id as is, e.g. id 42 gives
        // .../findTableById?tableId=42.
        return this.getBaseUrl() + "/rest/manage/datasource/findTableById?tableId=";
    }

    @Override
    public String getBaseUrl() throws Exception {
        String baseUrl = this.dataExtractionUrl;
        // StrUtil.isBlank treats null, empty and whitespace-only values alike, so any of them
        // stops the call here.
        if (StrUtil.isBlank(baseUrl)) {
            throw new Exception(String.format("压占分析提取模式下未配置环境信息，请确认！"));
        }
        return baseUrl;
    }

    /**
     * 公共的handler请求platform接口方法
     */
    @Override
    public JSONObject getAnalysisEngineResultByType(Map<String, Object> paramMap,JSONObject jsonObject,String type) throws Exception{

        //调用提取 参数设置
        String ApplicationGUID = getApplicationGUID();
        String AnalysisID = "";//应用唯一标识,platform内部给与定义
        String progressCallback = getProgressCallBackUrl(); //进度回调地址
        String statusCallback = getStatusCallbackUrl();   //状态回调地址
        // Both payloads get the same four fields because the branch chosen below decides which one
        // is actually sent; an empty map stays empty.
        if (MapUtil.isNotEmpty(paramMap)) {
            paramMap.put("ApplicationGUID", ApplicationGUID);
            paramMap.put("AnalysisID", AnalysisID);
            paramMap.put("progressCallback", progressCallback);
            paramMap.put("statusCallback", statusCallback);
        }
        // JSONUtil.isNull is true for null, so a missing body is not filled; a branch that later
        // calls jsonObject.toJSONString then throws, and the catch block reports it as a failed
        // call.
        if (!JSONUtil.isNull(jsonObject)) {
            jsonObject.put("ApplicationGUID", ApplicationGUID);
            jsonObject.put("AnalysisID", AnalysisID);
            jsonObject.put("progressCallback", progressCallback);
            jsonObject.put("statusCallback", statusCallback);
        }
        // Stays empty if type matches none of the branches, in which case no request is made.
        String result = "";
        try {
            //根据日志接口地址获取接口信息

            if (methodNameConstant.getQUERY_JOB_LOGS_BY_IDS().equals(type)) {
                //执行结果接口（Post）

                result = HttpUtil.post(queryJobLogsByIds(), paramMap);
            } else if (methodNameConstant.getQUERY_REGION_GROUP_TREE_URL().equals(type)) {
                //行政区获取行政分区列表树（Post）

                HttpRequest res = HttpRequest.post(queryRegionGroupTreeUrl())
                        .body(jsonObject.toJSONString()).contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8);
                // Branches send data differently: this one and the extraction and statistics
                // branches post jsonObject as a UTF-8 JSON body, the HttpUtil.post branches send
                // paramMap as form fields, and the prefix-lookup branch passes jsonObject to
                // HttpUtil.get as query parameters.
                result = res.execute().body();
            } else if (methodNameConstant.getQUERY_REGION_BY_CODE().equals(type)) {
                // 行政区地址全编码取回地址信息（Post）

                result = HttpUtil.post(queryRegionByCode(), paramMap);
            } else if (methodNameConstant.getQUERY_REGION_BY_PCODE().equals(type)) {
                // 行政区某一地址详情（Get）

                result = HttpUtil.get(queryRegionByPCode(), jsonObject);
            } else if (methodNameConstant.getQUERY_ALL_REGION_TREE_BY_GROUP().equals(type)) {
                // 地址编码类型获取地址全部信息-所有分区树（Post）

                result = HttpUtil.post(queryAllRegionTreeByGroup(), paramMap);
            }else if (methodNameConstant.getGET_DATA_EXTRACTION_BY_XZQ_URL().equals(type)) {

                // Region-scoped extraction posts the same JSON body as plain extraction, only to
                // the doxzq path.
                HttpRequest res = HttpRequest.post(getDataExtractionByXzqUrl())
                        .body(jsonObject.toJSONString()).contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8);
                result = res.execute().body();
            }
            else if (methodNameConstant.getGET_DATA_EXTRACTION_URL().equals(type)) {
                //信息提取任务提交接口（Post）

                HttpRequest res = HttpRequest.post(getDataExtractionUrl())
                        .body(jsonObject.toJSONString()).contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8);
                result = res.execute().body();
            } else if (methodNameConstant.getGET_DATA_EXACTION_DOWNLOAD_URL().equals(type)) {
                //信息提取结果数据下载

                StringBuilder stringBuilder = new StringBuilder();
                // Builds a download link locally instead of calling the engine; pairs follow the
                // map's iteration order, and each key and value is URL-encoded so characters such
                // as & or = cannot split a pair.
                paramMap.forEach((s, value) -> {
                    stringBuilder.append("&" + URLEncoder.encode(s, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
                });
                JSONObject res = new JSONObject();
                // substring(1) drops the leading &, e.g. entries a=1 and b=x y contribute
                // a=1&b=x+y; an empty map leaves nothing to drop, so substring throws and the
                // catch reports a failed call.
                res.put("downloadUrl", getDataExactionDownLoadUrl() + stringBuilder.substring(1));
                res.put("Message", methodNameConstant.getSUCCESS());
                // Returns before the Message check below, since this branch has no remote reply to
                // check.
                return res;

            } else if (methodNameConstant.getDJFX_STAT_URL().equals(type)) {
                //调用分析统计服务（Post）
                HttpRequest res = HttpRequest
                        .post(String.format("%s/%s",getDjfxAndStatUrl(),encodePathSegment(jsonObject.getString("serviceName"))))
                        .body(jsonObject.toJSONString()).contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8);
                // serviceName is encoded as a single path segment, giving
                // .../rest/djfxAndStat/<encoded name>, while the whole jsonObject, serviceName
                // included, is still sent as the body.
                result = res.execute().body();
            }

        } catch (Exception e) {
            // Any failure in the try, including a blank base address from getBaseUrl, is logged
            // with the type key and rethrown as IllegalAccessException with a fixed message.
            logger.error(DateUtil.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员:" + type);
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        // Parsing happens outside the try, so a malformed reply raises fastjson's own exception
        // rather than the IllegalAccessException above.
        JSONObject res = JSONObject.parseObject(result);
        //处理错误请求
        String message = res.getString("Message");
        // A reply is accepted only when Message exactly equals the success value, and a missing
        // Message counts as failure; on success the whole reply is returned, not just its Results.
        if (ObjectUtil.isNull(message) || !methodNameConstant.getSUCCESS().equals(message)) {
            logger.error(DateUtil.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员:" + type);
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        return res;
    }

    /**
     * 将服务名称编码为单个路径段
     */
    private static String encodePathSegment(String segment) {
        // String.valueOf turns a null serviceName into the text null, so a missing name still
        // yields a segment instead of failing here.
        String value = String.valueOf(segment);
        // URLEncoder leaves dots unencoded, so . or .. would reach the URL as is and resolve to
        // the current or parent path, changing which endpoint is hit.
        if (".".equals(value) || "..".equals(value)) {
            throw new IllegalArgumentException("serviceName");
        }
        // URLEncoder writes spaces as + for form data; replacing + with %20 gives path encoding,
        // e.g. my stat becomes my%20stat, and a literal + was already written as %2B, so it is not
        // affected.
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * 更新在线统计缓存
     */
    @Override
    public boolean getOnlineStatisticsCache(JSONObject jsonObject) throws Exception{
        // Posts only when the body is non-empty and its tables array has two or more entries; with
        // zero or one table the method returns false without contacting the engine.
        if(!jsonObject.isEmpty() && !jsonObject.getJSONArray("tables").isEmpty() && jsonObject.getJSONArray("tables").size()>1) {
            String result = "";
            try {
                HttpRequest res = HttpRequest.post(getDjfxStatCache())
                        .body(jsonObject.toJSONString()).contentType("application/json")
                        .charset(CharsetUtil.CHARSET_UTF_8);
                result = res.execute().body();
            } catch (Exception e) {
                logger.error(DateUtil.format(new Date(),
                        "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
                throw new IllegalAccessException("接口调用失败，请联系管理员!");
            }

            JSONObject res = JSONObject.parseObject(result);
            //处理错误请求
            String message = res.getString("Message");
            // True only for a non-blank Message equal to the success value; unlike
            // getAnalysisEngineResultByType, a rejected reply is reported by the return value, not
            // by throwing.
            return StrUtil.isNotBlank(message) && methodNameConstant.getSUCCESS().equals(message);

        }
        return false;
    }

    @Override
    public JSONObject doCustom(JSONObject jsonObject) throws IllegalAccessException{
        JSONObject res = new JSONObject();
        // Same two-or-more tables precondition as getOnlineStatisticsCache, but a failed
        // precondition yields an empty JSONObject instead of false.
        if (jsonObject.isEmpty() || jsonObject.getJSONArray("tables").isEmpty() || jsonObject.getJSONArray("tables").size() <= 1) {
            return res;
        }
        String result = "";
        try {
            HttpRequest req = HttpRequest.post(getCustom())
                    .body(jsonObject.toJSONString()).contentType("application/json")
                    .charset(CharsetUtil.CHARSET_UTF_8);
            result = req.execute().body();
        } catch (Exception e) {
            logger.error(DateUtil.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        res = JSONObject.parseObject(result);
        //处理错误请求
        String message = res.getString("Message");
        if (StrUtil.isNotBlank(message) && methodNameConstant.getSUCCESS().equals(message)) {
            return res.getJSONObject("Results");
        }

        // A rejected reply is returned whole, Message included, rather than thrown, so the caller
        // gets a differently shaped object than the Results returned on success.
        return res;
    }

    /**
     * 获取数据库表格的字段
     * @param tableId
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getTableDetail(String tableId) throws Exception{
        JSONObject res = new JSONObject();
        // A blank id returns an empty object without any request.
        if (StrUtil.isBlank(tableId)) {
            return res;
        }
        String result = "";
        try {
            result = HttpUtil.get(getTableDetail() + tableId);
        } catch (Exception e) {
            logger.error(DateUtil.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        res = JSONObject.parseObject(result);
        //处理错误请求
        String message = res.getString("Message");
        if (StrUtil.isNotBlank(message) && methodNameConstant.getSUCCESS().equals(message)) {
            return res.getJSONObject("Results");
        }

        // As in doCustom, a non-success reply is returned whole instead of its Results.
        return res;

    }

    /**
     * 执行定制统计
     * @param jsonObject
     * @return
     * @throws IllegalAccessException
     */
    @Override
    public JSONArray doCustomStat(JSONObject jsonObject) throws IllegalAccessException{
        JSONObject res = new JSONObject();
        // UniqueTaskID must be non-blank; if it is blank or the body is empty, nothing is posted
        // and an empty array is returned.
        if (jsonObject.isEmpty() || StrUtil.isBlank(jsonObject.getString("UniqueTaskID"))) {
            return new JSONArray();
        }
        String result = "";
        try {
            HttpRequest req = HttpRequest.post(getCustomStat())
                    .body(jsonObject.toJSONString()).contentType("application/json")
                    .charset(CharsetUtil.CHARSET_UTF_8);
            result = req.execute().body();
        } catch (Exception e) {
            logger.error(DateUtil.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss") + "接口调用失败，请联系管理员!");
            throw new IllegalAccessException("接口调用失败，请联系管理员!");
        }

        res = JSONObject.parseObject(result);
        //处理错误请求
        String message = res.getString("Message");
        if (StrUtil.isNotBlank(message) && methodNameConstant.getSUCCESS().equals(message)) {
            return res.getJSONArray("Results");
        }

        // Unlike doCustom and getTableDetail, a rejected reply is dropped and an empty array
        // returned, so the caller sees it the same as an empty result.
        return new JSONArray();
    }

}
