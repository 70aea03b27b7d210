/*
 * Service for cloud query records: saving, paged querying, updating and deleting, plus lookups and
 * result updates keyed by request id or cloud id.
 */
package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.dto.CloudQueryRecordDTO;
import com.garralin.ns.znts.entity.CloudQueryRecord;

/**
 * <p>
 * 国家级云查询记录表 服务类
 * </p>
 *
 */
public interface CloudQueryRecordService extends IService<CloudQueryRecord> {

    void saveRecord(CloudQueryRecord cloudQueryRecord);

    /**
     * Declares Exception, so callers must handle any failure while the page is built from the DTO.
     */
    IPage<CloudQueryRecord> queryPageRecord(CloudQueryRecordDTO queryDto) throws Exception;

    void deleteRecord(String id);

    void updateRecord(CloudQueryRecord record);

    CloudQueryRecord selectByRequestId(String requestId);

    /**
     * Has the same signature as CloudQueryRecordMapper.updateRecordResultByCloudId.
     */
    void updateRecordResultByCloudId(String cloudId, int status, String result);
}
