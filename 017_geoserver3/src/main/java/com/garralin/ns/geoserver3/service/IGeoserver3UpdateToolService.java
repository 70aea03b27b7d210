package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.UpdateToolDTO;

import java.util.List;

/**
 * Every method declares a checked Exception.
 */
public interface IGeoserver3UpdateToolService {

    /**
     * 获取更新记录列表
     * @return
     */
    List<UpdateToolDTO.UpdateRecordSimple> recordList(String serviceId) throws Exception;

    /**
     * Needs both the unique task id and the content field.
     */
    UpdateToolDTO.UpdateRecordDetail contentDetail(String uniqueTaskId, String contentField) throws Exception;

    List<UpdateToolDTO.UpdateService> findAll() throws Exception;

}
