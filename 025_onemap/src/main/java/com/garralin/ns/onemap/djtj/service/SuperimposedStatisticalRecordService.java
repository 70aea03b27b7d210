/*
 * Service contract for superimposed statistical records, adding create, delete, paged query,
 * existence check and two map-building helpers to IService's generic CRUD.
 */
package com.garralin.ns.onemap.djtj.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.djtj.entity.SuperimposedStatisticalRecord;

import java.util.Map;

/**
 * Every method declared here throws Exception, so callers must catch or propagate it.
 */
public interface SuperimposedStatisticalRecordService extends IService<SuperimposedStatisticalRecord> {

    Object addSuperimposedStatisticalRecord(SuperimposedStatisticalRecord record)throws Exception;

    void deleteSuperimposedStatisticalRecord(SuperimposedStatisticalRecord record)throws Exception;

    /**
     * Unlike the mapper's paged query, this takes no separate page argument, only the record.
     */
    IPage<SuperimposedStatisticalRecord> getSuperimposedStatisticalRecordPage(SuperimposedStatisticalRecord record)throws Exception;

    SuperimposedStatisticalRecord judgeIsRecExist(SuperimposedStatisticalRecord record)throws Exception;

    Map<String, Object> buildDjfxQueryParam(SuperimposedStatisticalRecord record)throws Exception;

    /**
     * Takes two layer node ids as plain strings and returns a loose name-to-value map.
     */
    Map<String,Object> queryResultFields(String layerNodeId1,String layerNodeId2)throws Exception;
}
