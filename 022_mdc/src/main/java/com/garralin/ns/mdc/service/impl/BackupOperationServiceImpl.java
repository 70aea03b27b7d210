/*
 * Lists, reads and deletes backup operation records through the operation mapper. On delete it
 * also removes the stored backup file and keeps the owning scheduled task's file count in step.
 * The whole delete runs in one transaction that rolls back on any exception that escapes it.
 */
package com.garralin.ns.mdc.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.ns.mdc.domain.BackupOperation;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.mapper.BackupOperationMapper;
import com.garralin.ns.mdc.mapper.BackupScheduledTaskMapper;
import com.garralin.ns.mdc.service.IBackupOperationService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
public class BackupOperationServiceImpl implements IBackupOperationService {
    private static final Logger log = LoggerFactory.getLogger(BackupOperationServiceImpl.class);

    @Autowired
    private BackupOperationMapper operationMapper;
    @Autowired
    private BackupScheduledTaskMapper scheduledTaskMapper;
    @Autowired
    private FileStorageService fileStorageService;

    @Override
    public IPage<BackupOperation> pageList(int pageIndex, int pageSize, String taskId,
            String opType, String status, Date startTime, Date endTime) {
        // The page index and size go unchanged into the MyBatis-Plus Page as current page and page
        // size; the mapper query applies all filters.
        Page<BackupOperation> page = new Page<>(pageIndex, pageSize);
        return operationMapper.pageList(page, taskId, opType, status, startTime, endTime);
    }

    @Override
    public BackupOperation getById(String id) {
        Assert.hasText(id, "操作记录ID不能为空");
        return operationMapper.selectById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String id) {
        Assert.hasText(id, "操作记录ID不能为空");
        // A missing record makes Assert.notNull throw IllegalArgumentException before any file or
        // count is touched.
        BackupOperation operation = operationMapper.selectById(id);
        Assert.notNull(operation, "操作记录不存在");

        // 如果是执行中的任务，不允许删除
        if ("RUNNING".equals(operation.getStatus())) {
            throw new IllegalStateException("任务执行中，不可删除");
        }

        // 删除该备份记录对应的备份文件
        if (operation.getStoragePath() != null && operation.getDbkey() != null && "BACKUP".equalsIgnoreCase(operation.getOpType())) {
            // A failed file delete is only logged and swallowed, so it cannot roll back the
            // transaction and the record row is still deleted below. Only BACKUP records with both
            // a storage path and a dbkey reach this call.
            try {
                fileStorageService.deleteFile(operation.getDbkey(), operation.getStoragePath(), false);
                log.info("删除备份文件成功, storagePath={}", operation.getStoragePath());
            } catch (Exception e) {
                log.warn("删除备份文件失败, storagePath={}", operation.getStoragePath(), e);
            }
        }

        // 删除操作记录
        operationMapper.deleteById(id);
        // 如果记录有 taskId，则更新对应定时任务的 backup_files_num 统计信息
        if (operation.getTaskId() != null && operation.getStatus().equalsIgnoreCase("SUCCESS") && "BACKUP".equalsIgnoreCase(operation.getOpType())) {
            // Only successful BACKUP records that belong to a task lower the count, because only
            // those are counted as backup files here.
            BackupScheduledTask task = scheduledTaskMapper.selectById(operation.getTaskId());            
            if (task != null) {
                Integer currentNum = task.getBackupFilesNum();
                // The count is lowered only when it is above zero, so 3 becomes 2 while 0 or null
                // is left as it is and never goes negative.
                if (currentNum != null && currentNum > 0) {
                    task.setBackupFilesNum(currentNum - 1);
                    scheduledTaskMapper.updateById(task);
                }
            }            
        }
    }
}
