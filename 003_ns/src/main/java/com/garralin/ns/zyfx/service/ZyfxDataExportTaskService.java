/*
 * Export task service on IService CRUD; addTask takes one object apply, and listByApplyIds returns
 * the tasks for several apply ids.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;

import java.util.List;

public interface ZyfxDataExportTaskService extends IService<ZyfxDataExportTask> {
    void addTask(ZyfxObjectApply objectApply);

    List<ZyfxDataExportTask> listByApplyIds(List<String> zyfxObjectApplyIds);
}
