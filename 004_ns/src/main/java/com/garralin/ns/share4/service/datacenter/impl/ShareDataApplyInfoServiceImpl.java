/*
 * Manages data apply records: paged filtered queries, loading one record with its details and copy
 * record, saving with details, review, re-export, download and copy updates. Export status is not
 * read from the apply row. It is recomputed on every read from the matching export task, and
 * download relies on that derived value. The expected order is: save, check (which queues an
 * export task), export finishes, then download.
 */
package com.garralin.ns.share4.service.datacenter.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.common.util.DownloadUtil;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.share4.constant.datacenter.EnumDataDownloadStatus;
import com.garralin.ns.share4.constant.datacenter.EnumDataExportStatus;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyDetail;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyInfo;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;
import com.garralin.ns.zyfx.domain.ZyfxDataExportTask;
import com.garralin.ns.share4.dto.datacenter.DataApplyFilterDTO;
import com.garralin.ns.share4.mapper.datacenter.ShareDataApplyInfoMapper;
import com.garralin.ns.share4.service.datacenter.ShareDataApplyDetailService;
import com.garralin.ns.share4.service.datacenter.ShareDataApplyService;
import com.garralin.ns.share4.service.datacenter.ShareDataCopyService;
import com.garralin.ns.share4.service.datacenter.ShareDataExportTaskService;
import com.garralin.webstore.export.constant.ExportTaskStatusEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareDataApplyInfoServiceImpl extends ServiceImpl<ShareDataApplyInfoMapper, ShareDataApplyInfo>
        implements ShareDataApplyService {
    /**
     * Holds the per-item details of an apply, linked by applyId.
     */
    @Autowired
    private ShareDataApplyDetailService detailService;
    /**
     * Source of export tasks, both for queuing them and for deriving each apply's export status.
     */
    @Autowired
    private ShareDataExportTaskService shareDataExportTaskService;
    /**
     * Holds at most one copy record per apply, matched by applyId.
     */
    @Autowired
    private ShareDataCopyService shareDataCopyService;


    /**
     * Builds an AND-ed query, newest first. Numeric filters of -1 or lower are skipped, and status
     * is also skipped when null. For example, status 1 with all other numbers -1 and no name, user
     * or times filters only on checkStatus = 1.
     */
    @Override
    public IPage<ShareDataApplyInfo> queryPageByFilter(DataApplyFilterDTO dataApplyFilterDTO) throws Exception {
        LambdaQueryWrapper<ShareDataApplyInfo> pageQueryWrapper = Wrappers.lambdaQuery(ShareDataApplyInfo.class);
        pageQueryWrapper.orderByDesc(ShareDataApplyInfo::getCreateTime);
        if (dataApplyFilterDTO.getStatus() != null && dataApplyFilterDTO.getStatus() > -1) {
            pageQueryWrapper.eq(ShareDataApplyInfo::getCheckStatus, dataApplyFilterDTO.getStatus());
        }

        if (dataApplyFilterDTO.getHasReadApply() > -1) {
            pageQueryWrapper.eq(ShareDataApplyInfo::getHasReadApply, dataApplyFilterDTO.getHasReadApply());
        }

        if (dataApplyFilterDTO.getHasReadCheck() > -1) {
            pageQueryWrapper.eq(ShareDataApplyInfo::getHasReadCheck, dataApplyFilterDTO.getHasReadCheck());
        }

        if (StrUtil.isNotEmpty(dataApplyFilterDTO.getName())) {
            // like performs a substring match, so name "road" matches "main road data".
            pageQueryWrapper.like(ShareDataApplyInfo::getName, dataApplyFilterDTO.getName());
        }

        if (StrUtil.isNotEmpty(dataApplyFilterDTO.getUserId())) {
            pageQueryWrapper.eq(ShareDataApplyInfo::getUserId, dataApplyFilterDTO.getUserId());
        }

        if (dataApplyFilterDTO.getApplyType() > -1) {
            pageQueryWrapper.eq(ShareDataApplyInfo::getDataApplyType, dataApplyFilterDTO.getApplyType());
        }

        if (dataApplyFilterDTO.getBeginTime() != null) {
            pageQueryWrapper.ge(ShareDataApplyInfo::getCreateTime, dataApplyFilterDTO.getBeginTime());
        }

        if (dataApplyFilterDTO.getEndTime() != null) {
            pageQueryWrapper.le(ShareDataApplyInfo::getCreateTime, dataApplyFilterDTO.getEndTime());
        }

        // Page number and size come straight from the filter; MyBatis-Plus counts and slices the
        // result.
        Page<ShareDataApplyInfo> resultPage = new Page<>(dataApplyFilterDTO.getPage(), dataApplyFilterDTO.getSize());
        IPage<ShareDataApplyInfo> result = this.page(resultPage, pageQueryWrapper);

        // Records on the returned page carry a derived export status, not the stored one.
        resetExportStatus(result.getRecords());
        return result;
    }

    /**
     * Fetches tasks for all ids in one query, then matches each record in memory. No task gives
     * NotExport; INITIALIZED or PROCESSING give Exproting; PAUSED gives Paused. FINISHED gives
     * Succeed or Failed by the task's succeed flag, and any other status leaves the field as
     * loaded.
     */
    private void resetExportStatus(List<ShareDataApplyInfo> shareDataApplyInfos) {
        // A null or empty list returns before any task query is made.
        if (shareDataApplyInfos == null || shareDataApplyInfos.size() == 0) return;

        List<String> applyIds = shareDataApplyInfos.stream().map(f -> f.getId()).collect(Collectors.toList());
        List<ZyfxDataExportTask> dataExportTasks = shareDataExportTaskService.listByApplyIds(applyIds);
        for (ShareDataApplyInfo applyInfo : shareDataApplyInfos) {

            // If several tasks share an apply id, findAny takes one of them.
            ZyfxDataExportTask exportTask = dataExportTasks.stream().filter(f -> f.getApplyId().equals(applyInfo.getId())).findAny().orElse(null);
            if (exportTask == null) {
                applyInfo.setDataExprotStatus(EnumDataExportStatus.NotExport.value);
                continue;
            }

            ExportTaskStatusEnum statusEnum = ExportTaskStatusEnum.getByValue(exportTask.getExportStatus());
            switch (statusEnum) {
                case INITIALIZED:
                case PROCESSING:
                    applyInfo.setDataExprotStatus(EnumDataExportStatus.Exproting.value);
                    break;
                case PAUSED:
                    applyInfo.setDataExprotStatus(EnumDataExportStatus.Paused.value);
                    break;
                case FINISHED:
                    if (exportTask.getSucceed()) {
                        applyInfo.setDataExprotStatus(EnumDataExportStatus.Succeed.value);
                    } else {
                        applyInfo.setDataExprotStatus(EnumDataExportStatus.Failed.value);
                    }
                    break;
            }
        }
    }

    @Override
    public ShareDataApplyInfo findDetailById(String applyId) {
        // A missing record returns null, which download turns into an error.
        ShareDataApplyInfo shareServiceApplyInfo = this.getById(applyId);
        if (shareServiceApplyInfo == null) {
            return null;
        }
        // in with a single id acts as an equality match on applyId.
        shareServiceApplyInfo.setDetail(detailService.list(Wrappers
                .lambdaQuery(ShareDataApplyDetail.class)
                .in(ShareDataApplyDetail::getApplyId, applyId)));
        // Wraps the single record in a list so the shared status derivation can be reused.
        resetExportStatus(new ArrayList<ShareDataApplyInfo>() {{
            add(shareServiceApplyInfo);
        }});

        ShareDataCopy shareDataCopy = shareDataCopyService.getOne(Wrappers.lambdaQuery(ShareDataCopy.class)
                .eq(ShareDataCopy::getApplyId, applyId));
        // The copy record's status is overwritten in memory with the apply's download status;
        // nothing is saved here.
        if (shareDataCopy != null) {
            shareDataCopy.setStatus(shareServiceApplyInfo.getDownloadStatus());
        }
        shareServiceApplyInfo.setCopyDetail(shareDataCopy);
        return shareServiceApplyInfo;
    }

    @Override
    public void saveOne(ShareDataApplyInfo shareServiceApplyInfo) {
        // The apply is saved first so that the id copied into each detail is set before the
        // details are saved.
        this.saveOrUpdate(shareServiceApplyInfo);
        shareServiceApplyInfo.getDetail().forEach(f -> {
            f.setApplyId(shareServiceApplyInfo.getId());
        });
        detailService.saveOrUpdateBatch(shareServiceApplyInfo.getDetail());
    }

    @Override
    public void check(ShareDataApplyInfo shareServiceApplyInfo) throws Exception {
        // A Reject outcome only stores the review. Every other status, Pass included, is stored
        // and also queues an export task.
        if (EnumCheckStatus.getEnumByValue(shareServiceApplyInfo.getCheckStatus())
                .equals(EnumCheckStatus.Reject)) {
            this.updateById(shareServiceApplyInfo);
            return;
        }
        this.updateById(shareServiceApplyInfo);
        // 开始数据导出
        shareDataExportTaskService.addTask(shareServiceApplyInfo.getId());
    }

    @Override
    public void reExport(String applyId) {
        // Queues a new export task without checking review or export status.
        shareDataExportTaskService.addTask(applyId);
    }

    @Override
    public void download(String applyId) {
        // Checks run in order: the record exists, the review passed, then the derived export
        // status is Succeed; each failure throws a RuntimeException.
        ShareDataApplyInfo applyInfo = findDetailById(applyId);
        if (applyInfo == null) {
            throw new RuntimeException("申请记录不存在！");
        }

        if (!applyInfo.getCheckStatus().equals(EnumCheckStatus.Pass.value)) {
            throw new RuntimeException("申请未通过,禁止下载！");
        }

        if (!applyInfo.getDataExprotStatus().equals(EnumDataExportStatus.Succeed.value)) {
            throw new RuntimeException("数据尚未准备好，请稍后！");
        }

        List<ZyfxDataExportTask> dataExportTasks = shareDataExportTaskService.listByApplyIds(new ArrayList<String>() {{
            add(applyId);
        }});

        // Uses the first task returned; its export path names the file to send.
        ZyfxDataExportTask dataExportTask = dataExportTasks.get(0);
        File targetFile = new File(dataExportTasks.get(0).getExportPath());

        // The download status is saved before the zip is produced, so it is recorded even if
        // zipping fails.
        applyInfo.setDownloadStatus(EnumDataDownloadStatus.Download.value);
        this.updateById(applyInfo);
        // The single exported file is passed to DownloadUtil.downloadZipFile along with its parent
        // folder and the name "<taskName>.zip".
        DownloadUtil.downloadZipFile(new ArrayList<File>() {{
            add(targetFile);
        }}, targetFile.getParent(), dataExportTask.getTaskName() + ".zip");
    }

    @Override
    public void saveCopyDetail(ShareDataCopy shareDataCopy) {

        // Updates the copy row matching the apply id, or inserts one when none matches, keeping
        // one copy record per apply.
        shareDataCopyService.saveOrUpdate(
                shareDataCopy,
                Wrappers.lambdaQuery(ShareDataCopy.class).eq(ShareDataCopy::getApplyId, shareDataCopy.getApplyId())
        );

        // Mirrors the copy status onto the apply's download status; findDetailById copies it back
        // the other way when read.
        ShareDataApplyInfo shareDataApplyInfo = this.getById(shareDataCopy.getApplyId());
        shareDataApplyInfo.setDownloadStatus(shareDataCopy.getStatus());
        this.updateById(shareDataApplyInfo);
    }
}
