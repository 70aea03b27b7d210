package com.garralin.ns.mdc.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.mdc.domain.BackupOperation;

import java.util.Date;

public interface IBackupOperationService {

    /**
     * taskId, opType, status and the time range are passed as filter parameters alongside
     * the paging values.
     */
    IPage<BackupOperation> pageList(int pageNo, int pageSize, String taskId, String opType,
                                    String status, Date startTime, Date endTime);

    BackupOperation getById(String id);

    void delete(String id);
}
