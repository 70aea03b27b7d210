// Stand-in for the maker's class ExportTaskService.
package com.garralin.webstore.export.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.webstore.export.constant.ExportTaskStatusEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.dto.ExportParamsDTO;
import com.garralin.webstore.export.dto.ExportTaskDTO;
import com.garralin.webstore.export.entity.ExportTask;
import com.garralin.webstore.export.params.ExportTaskLayerParams;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.geojson.GeoJsonWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the export engine: tasks are rows of ws_export_task (id, name, desc, data_type, export_type, status,
 * prog_success, prog_total, create_time); executing one writes each of its layer parameters' features (the dataset's rows
 * that the condition selects and the geometry intersects) as GeoJSON at the target, counts them as done and marks it finished.
 */
@Service
public class ExportTaskService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DataSourceService dataSourceService;

    /** The units of the tasks added here and not yet executed. */
    private final Map<Integer, List<ExportCustomTaskUnitDTO>> taskUnits = new ConcurrentHashMap<>();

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
        taskUnits.put(task.getId(), units);
        return task;
    }

    public void execute(Integer id) {
        for (ExportCustomTaskUnitDTO unit : taskUnits.getOrDefault(id, Collections.emptyList())) {
            for (ExportTaskLayerParams params : unit.getTaskLayerParamsList() == null ? Collections.<ExportTaskLayerParams>emptyList() : unit.getTaskLayerParamsList()) {
                write(params);
            }
        }
        taskUnits.remove(id);
        if (jdbcTemplate.update("update ws_export_task set prog_success = prog_total, status = ? where id = ?", ExportTaskStatusEnum.FINISHED.value, id) == 0) {
            throw new RuntimeException("导出任务不存在:" + id);
        }
    }

    /** A target folder gets "targetName.geojson" inside it, a target file "file.geojson" beside it. */
    private void write(ExportTaskLayerParams params) {
        QueryFilterDTO filter = new QueryFilterDTO();
        filter.setCondition(params.getCondition());
        filter.setGeometry(params.getGeometry());
        filter.setReturnGeometry(true);
        JSONArray features = new JSONArray();
        GeoJsonWriter writer = new GeoJsonWriter();
        writer.setEncodeCRS(false);
        try {
            for (FeatureResult result : dataSourceService.queryData(params.getDatasetId(), filter).getData()) {
                JSONObject feature = new JSONObject();
                feature.put("type", "Feature");
                feature.put("geometry", result.getGeometry() == null ? null : JSON.parseObject(writer.write(new WKTReader().read(result.getGeometry()))));
                feature.put("properties", result.getAttributes());
                features.add(feature);
            }
            JSONObject collection = new JSONObject();
            collection.put("type", "FeatureCollection");
            collection.put("features", features);
            File target = new File(params.getTargetPath());
            File file = target.isDirectory() ? new File(target, params.getTargetName() + ".geojson") : new File(target.getPath() + ".geojson");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), collection.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | ParseException e) {
            throw new RuntimeException("导出失败:" + params.getTargetPath(), e);
        }
    }

    public ExportTaskDTO getDetail(Integer id) {
        List<ExportTaskDTO> list = jdbcTemplate.query("select id, name, status, prog_success, prog_total from ws_export_task where id = ?",
                new BeanPropertyRowMapper<>(ExportTaskDTO.class), id);
        return list.isEmpty() ? null : list.get(0);
    }
}
