// Stand-in for the maker's class ExportTaskService.
package com.garralin.webstore.export.service;

import com.garralin.webstore.export.constant.ExportTaskStatusEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.dto.ExportParamsDTO;
import com.garralin.webstore.export.dto.ExportTaskDTO;
import com.garralin.webstore.export.entity.ExportTask;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the export engine: tasks are kept in memory; executing one counts its layer
 * parameters as done and marks it finished (the engine's file writing is not part of it).
 */
@Service
public class ExportTaskService {

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, ExportTask> tasks = new ConcurrentHashMap<>();

    public ExportTask addTaskCustom(ExportParamsDTO params, List<ExportCustomTaskUnitDTO> units) {
        ExportTask task = new ExportTask();
        task.setId(ids.incrementAndGet());
        task.setName(params.getTaskName());
        task.setDesc(params.getTaskDesc());
        task.setDataType(params.getDataType() == null ? null : params.getDataType().getValue());
        task.setExportType(params.getExportType() == null ? null : params.getExportType().getValue());
        task.setStatus(ExportTaskStatusEnum.INITIALIZED.value);
        task.setProgSuccess(0);
        task.setProgTotal(units.stream().mapToInt(u -> u.getTaskLayerParamsList() == null ? 0 : u.getTaskLayerParamsList().size()).sum());
        task.setCreateTime(new Date());
        tasks.put(task.getId(), task);
        return task;
    }

    public void execute(Integer id) {
        ExportTask task = tasks.get(id);
        if (task == null) {
            throw new RuntimeException("导出任务不存在:" + id);
        }
        task.setProgSuccess(task.getProgTotal());
        task.setStatus(ExportTaskStatusEnum.FINISHED.value);
    }

    public ExportTaskDTO getDetail(Integer id) {
        ExportTask task = tasks.get(id);
        if (task == null) {
            return null;
        }
        ExportTaskDTO dto = new ExportTaskDTO();
        dto.setId(task.getId());
        dto.setName(task.getName());
        dto.setStatus(task.getStatus());
        dto.setProgSuccess(task.getProgSuccess());
        dto.setProgTotal(task.getProgTotal());
        return dto;
    }
}
