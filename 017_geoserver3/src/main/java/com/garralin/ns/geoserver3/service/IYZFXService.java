package com.garralin.ns.geoserver3.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;

import java.util.List;
import java.util.Map;

public interface IYZFXService {
    /**
     * Most operations come in two overloads. The shorter one resolves the server from the service
     * name. The longer one takes the task id, server URL or access key directly.
     */
    boolean checkIsExist(String serviceName);
    /**
     * 根据服务id找关联单位
     * @param
     * @return
     */
    TbAnalysisYZFXDetail findById(String serviceId);
    /**
     * 根据服务器地址和服务id找关联单位
     * @param
     * @return
     */
    TbAnalysisYZFXDetail findById(String serverRootUrl, String serviceId, String accessKey);
    /**
     * 根据服务名称找关联单位
     * @param serviceName
     * @return
     */
    TbAnalysisYZFXDetail findByName(String serviceName);


    /**
     * 保存
     * @return
     */
    TbAnalysisYZFXDetail save(TbAnalysisYZFXDetail tbAnalysisYZFXDetail);

    /**
     * 删除
     * @return
     */
    boolean delete(String id);

    /**
     * 查询所有定制化分析引擎
     */
    Object findCustoms();

    /**
     *  查询元数据
     * @param serviceName
     */
    ServiceMetadataDAO metadata(String serviceName);

    /**
     * Reads the metadata from the given server URL with the access key.
     */
    ServiceMetadataDAO metadata(String serverUrl, String ApplicationGUID, String accessKey);

    /**
     * 根据任务id和分析引擎名字获取服务器地址和accessKey后进行分析
     * @param
     */
    JSONObject analysis(Map<String, Object> param, String serviceName);


    /**
     * 使用给定的服务器地址和accessKey进行分析
     * @param serverUrl
     * @param ApplicationGUID
     * @param accessKey
     */
    JSONObject analysis(String serverUrl, Map<String, Object> param, String ApplicationGUID,  String accessKey);

    /**
     * 根据分析任务id获取覆盖信息
     * @param uniqueTaskId
     */
    JSONObject getCoverInfo(String uniqueTaskId);

    /**
     * 根据服务器地址和分析任务id获取覆盖信息
     * @param serverUrl 服务器地址
     * @param uniqueTaskId 分析任务id
     * @param accessKey token
     */
    JSONObject getCoverInfo(String serverUrl, String uniqueTaskId,String ApplicationGUID, String accessKey);

    /**
     * 根据分析引擎查询统计结果
     * @param serviceName
     * @param analysisResult
     */
    JSONObject statByResult(String serviceName, String analysisResult);

    /**
     * 查询所有分析引擎
     */
    List<TbAnalysisBaseInfo> findAll();

    /**
     * 查询所有分析引擎
     */
    List<TbAnalysisBaseInfo> findAll(String serverRootUrl, String accessKey);


    /**
     * Field metadata is resolved from the parameter map alone, with no service name.
     */
    ServiceMetadataDAO getAlgorithmFieldsMeta(Map<String, Object> param);

}
