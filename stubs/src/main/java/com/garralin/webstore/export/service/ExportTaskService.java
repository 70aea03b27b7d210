// Stand-in for the maker's class ExportTaskService.
package com.garralin.webstore.export.service;

import com.garralin.webstore.export.constant.ExportTaskStatusEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.dto.ExportParamsDTO;
import com.garralin.webstore.export.dto.ExportTaskDTO;
import com.garralin.webstore.export.entity.ExportTask;
import java.util.Date;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the export engine: tasks are rows of ws_export_task (id, name, desc, data_type, export_type, status,
 * prog_success, prog_total, create_time); executing one counts its layer parameters as done and marks it finished
 * (the engine's file writing is not part of it).
 */
@Service
public class ExportTaskService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public ExportTask addTaskCustom(ExportParamsDTO params, List<ExportCustomTaskUnitDTO> units) {
        ExportTask task = new ExportTask();
        task.setName(params.getTaskName());
        task.setDesc(params.getTaskDesc());
        task.setDataType(params.getDataType() == null ? null : params.getDataType().getValue());
        task.setExportType(params.getExportType() == null ? null : params.getExportType().getValue());
        task.setStatus(ExportTaskStatusEnum.INITIALIZED.value);
        task.setProgSuccess(0);
        task.setProgTotal(units.stream().mapToInt(u -> u.getTaskLayerParamsList() == null ? 0 : u.getTaskLayerParamsList().size()).sum());
        task.setCreateTime(new Date());
        task.setId(jdbcTemplate.queryForObject("insert into ws_export_task (name, \"desc\", data_type, export_type, status, prog_success, prog_total,"
                        + " create_time) values (?, ?, ?, ?, ?, ?, ?, ?) returning id", Integer.class, task.getName(), task.getDesc(), task.getDataType(),
                task.getExportType(), task.getStatus(), task.getProgSuccess(), task.getProgTotal(), task.getCreateTime()));
        return task;
    }

    public void execute(Integer id) {
        if (jdbcTemplate.update("update ws_export_task set prog_success = prog_total, status = ? where id = ?", ExportTaskStatusEnum.FINISHED.value, id) == 0) {
            throw new RuntimeException("导出任务不存在:" + id);
        }
    }

    public ExportTaskDTO getDetail(Integer id) {
        List<ExportTaskDTO> list = jdbcTemplate.query("select id, name, status, prog_success, prog_total from ws_export_task where id = ?",
                new BeanPropertyRowMapper<>(ExportTaskDTO.class), id);
        return list.isEmpty() ? null : list.get(0);
    }
}
