/*
 * Service over the export-task table, whose entity comes from the zyfx package: addTask exports
 * all data of one application, and listByApplyIds fetches the tasks of several applications.
 */
package com.garralin.ns.share4.service.datacenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;

import java.util.List;

/**
 * <p>
 * 星地数据管理_数据导出服务任务表 服务类
 * </p>
 *
 */
public interface ShareDataExportTaskService extends IService<ZyfxDataExportTask> {

    /**
     * 根据数据申请单ID，批量导出申请单对应的数据
     *
     * @param dataApplyId
     */
    void addTask(String dataApplyId);

    List<ZyfxDataExportTask> listByApplyIds(List<String> applyIds);
}
