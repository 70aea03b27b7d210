package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;

import java.util.List;

public interface ITbAnalysisBaseInfoService {

    /**
     * 根据类型查找引擎列表
     * @param type
     * @return
     */
    List<TbAnalysisBaseInfo> findByType(String type);

    /**
     * 根据id查找
     * @param id
     * @return
     */
    TbAnalysisBaseInfo findById(String id);

    /**
     * Needs both a type and a service name, unlike the single-argument metadata lookups elsewhere.
     */
    ServiceMetadataDAO metadata(String type, String serviceName);
}
