/*
 * Declares the analysis-engine contract, which has two kinds of methods: no-argument methods that
 * each return a String, and methods that take fastjson JSONObject input and return a JSONObject,
 * JSONArray or boolean. getTableDetail is overloaded, returning a String with no arguments and a
 * JSONObject when given a table id. Every method may throw a checked exception. Most declare
 * Exception, but doCustom and doCustomStat declare only IllegalAccessException. The interface
 * fixes no call order and holds no state; both belong to its implementations.
 */
package com.garralin.ns.sys.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 分析引擎功能接口
 */
public interface IAnalysisEngineService {

    /**
     * 获取应用服务GUID
     */
    String getApplicationGUID() throws Exception;

    /**
     * 获取进度回调地址
     */
    String getProgressCallBackUrl() throws Exception;

    /**
     * 获取状态回调地址
     */
    String getStatusCallbackUrl() throws Exception;

    /**
     * 信息提取（不带下载）：getDataExtractionUrl
     * 信息提取（带下载）：getDataExactionDownLoadUrl
     */
    String getDataExtractionUrl() throws Exception;

    /**
     * 数据提取
     */
    String getDataExtractionByXzqUrl() throws Exception;

    /**
     * 根据应用ids获取job提交的执行信息
     */
    String queryJobLogsByIds() throws Exception;

    /*******************行政区相关接口**********************/
    String queryRegionGroupTreeUrl() throws Exception;

    /**
     * queryRegionByCode and queryRegionByPCode take no code parameter. Like the other getters in
     * this block, they return only a String and may throw Exception.
     */
    String queryRegionByCode() throws Exception;

    String queryRegionByPCode() throws Exception;

    String queryAllRegionTreeByGroup() throws Exception;
    /*******************行政区相关接口**********************/


    String getDataExactionDownLoadUrl() throws Exception;

    /*******************分析统计相关接口**********************/
    String getDjfxAndStatUrl() throws Exception;

    String getDjfxAndStatDetailUrl() throws Exception;

    String getDjfxStatCache() throws Exception;

    /**
     * getCustom and getCustomStat take no input and return a String. doCustom and doCustomStat
     * below instead take a JSONObject and return a JSONObject or JSONArray.
     */
    String getCustom() throws Exception;

    String getCustomStat() throws Exception;
    /*******************分析统计相关接口**********************/

    /**
     * 获取数据库表字段
     */
    String getTableDetail() throws Exception;

    /**
     * 获取分析引擎接口地址
     */
    String getBaseUrl() throws Exception;

    /**
     * 公共的handler请求platform接口方法
     */
    JSONObject getAnalysisEngineResultByType(Map<String, Object> map, JSONObject jsonObject, String type) throws Exception;

    /**
     * 更新在线统计缓存
     */
    boolean getOnlineStatisticsCache(JSONObject jsonObject) throws Exception;

    /**
     * 提交定制统计
     */
    JSONObject doCustom(JSONObject jsonObject) throws IllegalAccessException;

    /**
     * 获取数据库表格的字段
     */
    JSONObject getTableDetail(String tableId) throws Exception;

    /**
     * 执行定制统计
     */
    JSONArray doCustomStat(JSONObject jsonObject) throws IllegalAccessException;

    /**
     * 读取分析引擎字典项的值
     */
    String getItemText(String key, String subKey) throws Exception;

}
