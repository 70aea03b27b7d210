/*
 * Turns a data application into an export job and tracks its progress. addTask resolves the
 * applied object to its dataset and builds export parameters through the ExportTaskParamsService
 * chosen for the dataset type. It then registers and starts the job with ExportTaskService and
 * records the job against the application id. listByApplyIds reads those records and overlays the
 * live status and success flag, fetched from ExportTaskService by the stored job id.
 */
package com.garralin.ns.zyfx.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.datasource.constant.DatasetTypeEnum;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.FeatureClassDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxObjectDetail;
import com.garralin.ns.zyfx.mapper.ZyfxDataExportTaskMapper;
import com.garralin.ns.zyfx.service.ExportTaskParamsService;
import com.garralin.ns.zyfx.service.ZyfxDataExportTaskService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.webstore.export.constant.ExportTaskStatusEnum;
import com.garralin.webstore.export.constant.ExportTypeEnum;
import com.garralin.webstore.export.dto.ExportCustomTaskUnitDTO;
import com.garralin.webstore.export.dto.ExportParamsDTO;
import com.garralin.webstore.export.dto.ExportTaskDTO;
import com.garralin.webstore.export.entity.ExportTask;
import com.garralin.webstore.export.service.ExportTaskService;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ZyfxDataExportTaskServiceImpl extends ServiceImpl<ZyfxDataExportTaskMapper, ZyfxDataExportTask>
        implements ZyfxDataExportTaskService {
    /**
     * Base working directory, which defaults to the relative path cache; each export writes into
     * workDir/output/taskName.
     */
    @Value("${project.workDir:cache}")
    protected String outputPath;
    @Autowired
    private ExportTaskService exportTaskService;
    @Autowired
    private ZyfxObjectService zyfxObjectService;

    @Resource
    private DataSourceService dataSourceService;

    @Override
    public void addTask(ZyfxObjectApply applyDetail) {
        if (applyDetail == null) {
            throw new RuntimeException("创建数据提取任务失败！");
        }

        // The task name is the object name, an underscore, then the current time formatted as
        // yyyy-MM-dd-HH-mm-ss-SSS. The millisecond part gives repeated exports of one object
        // separate folders unless they start in the same millisecond.
        String taskName = String.format("%s_%s", applyDetail.getObjectname(), DateUtil.format(new Date(), "yyyy-MM-dd-HH-mm-ss-SSS"));

        File targetDir = Paths.get(outputPath, "output", taskName).toFile().getAbsoluteFile();

        // mkdirs also creates any missing parent folders of the output directory.
        if (!targetDir.exists())
            targetDir.mkdirs();

        ExportParamsDTO exportParamsDTO = new ExportParamsDTO();
        exportParamsDTO.setTaskName(taskName);
        exportParamsDTO.setTaskDesc(taskName);

        //获取提取任务详细信息
        List<ExportCustomTaskUnitDTO> customTaskUnitDTOS = new ArrayList<>();

        // The detail is cast to ZyfxDataset, so the applied object must be a dataset object or a
        // ClassCastException is thrown.
        ZyfxObjectDetail zyfxObjectDetail = zyfxObjectService.findDetailById(applyDetail.getObjectid(), false, false);
        ZyfxDataset zyfxDataset = (ZyfxDataset) zyfxObjectDetail.getDetail();
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetailWithoutPwd(zyfxDataset.getDataid());

        // The dataset type chooses both the export data type and the parameter builder used below.
        DatasetTypeEnum datasetTypeEnum = DatasetTypeEnum.getByValue(datasetDTO.getType());
        exportParamsDTO.setDataType(ExportTaskParamsService.getExportType(datasetTypeEnum));
        exportParamsDTO.setExportType(ExportTypeEnum.GEOMETRY);

        ExportTaskParamsService taskParamsService = ExportTaskParamsService.getInstance(datasetTypeEnum);

        JSONObject params = JSONObject.parseObject(applyDetail.getParams());
        // A fields value of "*" is replaced by all field names of the dataset joined with commas;
        // fields a, b and c give "a,b,c". The rewritten JSON is stored back on applyDetail so the
        // parameter builder sees the explicit list. This path casts the dataset to
        // FeatureClassDTO.
        if (params.containsKey("fields") && !StringUtils.isEmpty(params.getString("fields")) && "*".equals(params.getString("fields"))) {
            params.put("fields", StringUtils.join(((FeatureClassDTO) datasetDTO).getFields().stream().map(s -> s.getName()).toArray(), ","));
            applyDetail.setParams(params.toJSONString());
        }
        customTaskUnitDTOS.addAll(taskParamsService.toExportTaskLayerParams(targetDir.getPath(), applyDetail));

        // The job is registered first to obtain its id, then started by that id. The record below
        // reuses the same id as its own primary key.
        ExportTask task = exportTaskService.addTaskCustom(exportParamsDTO, customTaskUnitDTOS);

        exportTaskService.execute(task.getId());

        ZyfxDataExportTask shareDataExportTask = new ZyfxDataExportTask();
        shareDataExportTask.setApplyId(applyDetail.getId());
        shareDataExportTask.setExportPath(targetDir.getPath());
        // The status starts as INITIALIZED; listByApplyIds replaces it with the live status
        // whenever records are read.
        shareDataExportTask.setExportStatus(ExportTaskStatusEnum.INITIALIZED.value);
        shareDataExportTask.setTaskName(task.getName());
        shareDataExportTask.setId(task.getId().toString());

        // This is an update-or-insert keyed by apply id. An existing record for the application
        // takes the new task id and values; if none exists, a new record is inserted.
        saveOrUpdate(shareDataExportTask, Wrappers.lambdaUpdate(ZyfxDataExportTask.class)
                .set(ZyfxDataExportTask::getId, shareDataExportTask.getId())
                .eq(ZyfxDataExportTask::getApplyId, applyDetail.getId()));
    }

    @Override
    public List<ZyfxDataExportTask> listByApplyIds(List<String> applyIds) {
        List<ZyfxDataExportTask> dataExportTasks = this.list(Wrappers.lambdaQuery(ZyfxDataExportTask.class)
                .in(ZyfxDataExportTask::getApplyId, applyIds));

        for (ZyfxDataExportTask dataExportTask : dataExportTasks) {
            try {
                // The stored id is the export task id as text, parsed back to int for the lookup.
                // A task counts as succeeded only when its success progress equals its total, so 5
                // of 5 succeeds but 4 of 5 does not.
                ExportTaskDTO adfTaskDTO = exportTaskService.getDetail(Integer.parseInt(dataExportTask.getId()));
                dataExportTask.setExportStatus(adfTaskDTO.getStatus());
                dataExportTask.setSucceed(adfTaskDTO.getProgSuccess().equals(adfTaskDTO.getProgTotal()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return dataExportTasks;
    }
}
