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
     * 根据4.0分析引擎类型找关联单位
     * @param
     * @return
     */
    TbAnalysisYZFXDetail findById(String yzfxType);
    /**
     * 根据yzfx类型找关联单位
     * @param
     * @return
     */
    TbAnalysisYZFXDetail findById(String yzfxType, String serviceName, String anylsisTypeId);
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
     * Narrows the metadata to one algorithm and parameter name.
     */
    ServiceMetadataDAO metadata(String serviceName, String algName, String paramName);

    /**
     * 根据任务id和分析引擎名字获取服务器地址和accessKey后进行分析
     * @param
     */
    JSONObject analysis(Map<String, Object> param, String serviceName);


    /**
     * 根据任务id和分析引擎名字获取服务器地址和accessKey
     * @param taskId
     * @param serviceName
     * @param accessKey
     */
    JSONObject analysis(String taskId, Map<String, Object> param, String serviceName,  String accessKey);

    /**
     * 根据分析任务id获取覆盖信息
     * @param uniqueTaskId
     */
    JSONObject getCoverInfo(String uniqueTaskId);

    /**
     * 根据分析引擎名称  获取该类型分析引擎覆盖信息
     * @param serviceName 服务名
     * @param serverUrl 服务器地址
     * @param accessKey token
     */
    JSONObject getCoverInfo(String taskId, String serviceName,String serverUrl, String accessKey);

    /**
     * 根据分析引擎查询统计结果
     * @param serviceName
     * @param accessKey
     */
    JSONObject statByResult(String serviceName, String accessKey);

    /**
     * 查询所有分析引擎
     */
    List<TbAnalysisBaseInfo> findAll();

    /**
     * 查询所有分析引擎
     */
    List<TbAnalysisBaseInfo> findAll(String serviceName, String serviceType);


    /**
     * Field metadata is resolved from the parameter map alone, with no service name.
     */
    ServiceMetadataDAO getAlgorithmFieldsMeta(Map<String, Object> param);

}
