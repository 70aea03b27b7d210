/*
 * Service contract for analysis-service records. MyBatis-Plus IService supplies the generic CRUD
 * methods. The added methods give a paged search and per-type counts from one parameter DTO,
 * single add and delete, and raising or lowering weights on a batch of records.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.dto.service.AnalyServiceParamDTO;
import com.garralin.ns.onemap.entity.AnalysisService;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface AnalysisServiceService extends IService<AnalysisService> {


    /**
     * @Description 根据不同的请求参数，获取对应的系统服务列表
     * @param paramDTO
     * @Return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.onemap.entity.AnalysisService>
     */
    IPage<AnalysisService> searchAnalyServicePage(AnalyServiceParamDTO paramDTO);
    /*
    *@description 获取不同类型的数据各多少条
    *@param paramDTO
    *@return java.util.List<java.lang.String>
    */
    List<String> searchFieldCount(AnalyServiceParamDTO paramDTO);


    /**
     * rollbackFor = Exception.class makes Spring roll back on checked exceptions as well, which
     * covers the throws Exception declared on add and delete.
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean addAnalyService(AnalysisService po) throws Exception;
    @Transactional(rollbackFor = Exception.class)
    Integer deleteAnalyService(String id) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    public List<AnalysisService> addAnalysisWeight(List<AnalysisService> analysisServices);

    @Transactional(rollbackFor = Exception.class)
    public List<AnalysisService> reduceAnalysisServiceWeight(List<AnalysisService> analysisServices);
}
