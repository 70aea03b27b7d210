/*
 * Turns an application's detail rows into one custom export job. It builds a timestamped output
 * folder and one export unit per detail, then registers the job with the export task service and
 * starts it. A local row keyed by the application id records the job. Listing by application ids
 * refreshes each row's status and success flag from the export service on every call.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;
import com.garralin.ns.share4.mapper.datacenter.ShareDataExportTaskMapper;
import com.garralin.ns.share4.service.datacenter.ExportTaskParamsService;
import com.garralin.ns.share4.service.datacenter.ShareDataApplyDetailService;
import com.garralin.ns.share4.service.datacenter.ShareDataExportTaskService;
import com.garralin.webstore.export.constant.ExportDataTypeEnum;
import com.garralin.webstore.export.constant.ExportTaskStatusEnum;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ShareDataExportTaskServiceImpl extends ServiceImpl<ShareDataExportTaskMapper, ZyfxDataExportTask> implements ShareDataExportTaskService {

    @Autowired
    private ShareDataApplyDetailService detailService;

    /**
     * Defaults to the relative folder "cache", which is made absolute against the process working
     * directory when the target folder is built.
     */
    @Value("${project.workDir:cache}")
    protected String outputPath;

    @Autowired
    private ExportTaskService exportTaskService;

    @Override
    public void addTask(String applyId) {
        List<ShareDataApplyDetail> applyDetails = detailService.list(Wrappers.lambdaQuery(ShareDataApplyDetail.class).eq(ShareDataApplyDetail::getApplyId, applyId));
        // An application with no detail rows cannot produce a job, so it fails with a
        // RuntimeException before any folder or job is created.
        if(applyDetails==null || applyDetails.size()==0){
            throw new RuntimeException("创建数据提取任务失败！");
        }
        // The name is the first detail's data name plus a millisecond timestamp. A data name
        // "roads" gives "roads_" followed by that timestamp, so two jobs for the same data get
        // distinct folders unless they start in the same millisecond.
        String taskName = String.format("%s_%s", applyDetails.get(0).getDataName(), DateUtil.format(new Date(),"yyyy-MM-dd-HH-mm-ss-SSS"));
        File targetDir = Paths.get(outputPath, "output", taskName).toFile().getAbsoluteFile();
        if(!targetDir.exists()){
            targetDir.mkdirs();
        }
        ExportParamsDTO exportParamsDTO = new ExportParamsDTO();
        exportParamsDTO.setTaskName(taskName);
        exportParamsDTO.setTaskDesc(taskName);
        exportParamsDTO.setDataType(ExportDataTypeEnum.Custom);
        List<ExportCustomTaskUnitDTO> customTaskUnitDTOS = new ArrayList<>();

        for (ShareDataApplyDetail detail : applyDetails) {
            // The builder is chosen per detail, and every unit writes into the same target folder.
            ExportTaskParamsService taskParamsService = ExportTaskParamsService.getInstance(detail);
            customTaskUnitDTOS.add(taskParamsService.toExportTaskLayerParams(targetDir.getPath(),detail));
        }
        ExportTask task = exportTaskService.addTaskCustom(exportParamsDTO, customTaskUnitDTOS);
        // The job starts as soon as it is created, and the local row saved afterwards still
        // records INITIALIZED. listByApplyIds replaces that status with the live one.
        exportTaskService.execute(task.getId());
        ZyfxDataExportTask shareDataExportTask = new ZyfxDataExportTask();
        shareDataExportTask.setApplyId(applyId);
        shareDataExportTask.setExportPath(targetDir.getPath());
        shareDataExportTask.setExportStatus(ExportTaskStatusEnum.INITIALIZED.value);
        shareDataExportTask.setTaskName(task.getName());
        // The local id is the export job's integer id stored as a string, and listByApplyIds
        // parses it back with Integer.parseInt.
        shareDataExportTask.setId(task.getId().toString());
        // First tries to update the row already held for this application id. Only if nothing is
        // updated does it fall back to saving, so a repeated call replaces that application's
        // stored job reference.
        this.saveOrUpdate (shareDataExportTask,Wrappers.lambdaQuery(ZyfxDataExportTask.class).eq(ZyfxDataExportTask::getApplyId, applyId));
    }

    @Override
    public List<ZyfxDataExportTask> listByApplyIds(List<String> applyIds) {
        List<ZyfxDataExportTask> dataExportTasks = this.list(Wrappers.lambdaQuery(ZyfxDataExportTask.class).in(ZyfxDataExportTask::getApplyId, applyIds));
        for (ZyfxDataExportTask dataExportTask : dataExportTasks) {
            ExportTaskDTO adfTaskDTO = exportTaskService.getDetail(Integer.parseInt(dataExportTask.getId()));
            dataExportTask.setExportStatus(adfTaskDTO.getStatus());
            // A task counts as succeeded when the success progress equals the total progress,
            // compared with equals rather than ==.
            dataExportTask.setSucceed(adfTaskDTO.getProgSuccess().equals(adfTaskDTO.getProgTotal()));
        }
        return dataExportTasks;
    }
}
