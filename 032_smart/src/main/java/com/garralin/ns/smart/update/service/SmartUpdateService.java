package com.garralin.ns.smart.update.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskLog;
import com.garralin.ns.geoserver3.dto.TbAnalysisTaskParam;
import com.garralin.ns.geoserver3.dto.UpdateToolDTO;
import com.garralin.ns.smart.update.dto.UpdateRecordDTO;
import com.garralin.ns.smart.update.dto.UpdateRecordFilterDTO;
import com.garralin.ns.smart.update.dto.UpdateStatResultDTO;
import com.garralin.ns.smart.update.entity.TbUpdateBusiness;

import java.util.List;

/**
 * Entry point for linked-update data. Business configuration, business items and update records
 * live in local tables. Task, task parameter and task log lookups are forwarded to the geoserver3
 * services using the same uniqueTaskId. The two sync methods copy remote data into the local
 * tables. In the shown implementation they catch every Throwable, so the background loops that
 * call them keep running.
 */
public interface SmartUpdateService {
    /**
     * 查询配置业务名称列表
     * @return List<TbUpdateBusiness>
     */
    List<TbUpdateBusiness> queryBusiness();
    /**
     * 联动更新记录信息统计（服务总数、进行联动更新的记录数）
     * @return UpdateStatResultDTO
     */
    public UpdateStatResultDTO stat(UpdateRecordFilterDTO filter);
    /**
     * 查询联动更新记录信息
     * @param filter
     * @return IPage<UpdateRecordDTO>
     */
    IPage<UpdateRecordDTO> pageUpdateRecord(UpdateRecordFilterDTO filter);
    /**
     * 查询更新记录详情
     * @param uniqueTaskId
     * @return UpdateRecordDetail
     * @throws Exception
     */
    UpdateToolDTO.UpdateRecordDetail queryUpdateRecordDetail(String uniqueTaskId) throws Exception;
    /**
     * 查询更新任务信息
     * @param uniqueTaskId
     * @return TbAnalysisTask
     * @throws Exception
     */
    TbAnalysisTask queryUpdateTask(String uniqueTaskId)throws Exception;
    /**
     * 查询更新任务参数
     * @param uniqueTaskId
     * @return TbAnalysisTaskParam
     * @throws Exception
     */
    TbAnalysisTaskParam queryUpdateTaskParam(String uniqueTaskId)throws Exception;
    /**
     * 查询更新任务日志
     * @param uniqueTaskId
     * @return List<TbAnalysisTaskLog>
     * @throws Exception
     */
    List<TbAnalysisTaskLog> queryUpdateTaskLog(String uniqueTaskId)throws Exception;
    /**
     * 查询更新服务元数据信息
     * @param updateServiceId
     * @return ServiceMetadataDAO
     * @throws Exception
     */
    ServiceMetadataDAO queryUpdateServiceMetadata(String updateServiceId)throws Exception;
    /**
     * 同步联动更新记录（可设置开关、定时同步）
     */
    void syncData();
    /**
     * 同步业务项（可设置开关、定时同步）
     */
    void syncItemData();

}
