/*
 * MyBatis-Plus service for cloud query records: saving, updating and deleting them, paging them,
 * and reading them back by request id. One request id can have several records, so lookups come in
 * a single-record form and in list forms named SJ, GJ and ALL. Results are written back by cloud
 * id, and the two paging methods take different inputs: a query DTO, or a size and page pair.
 */
package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.dto.CloudQueryDTO;
import com.garralin.ns.smart.znts.dto.CloudQueryRecordDTO;
import com.garralin.ns.smart.znts.dto.CloudQueryRecordPojoDTO;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;
import com.garralin.ns.smart.znts.util.Page;

import java.util.List;

public interface CloudQueryRecordService extends IService<CloudQueryRecord> {
    /*
     * 添加报告条件
     */
    public void saveRecord(CloudQueryRecord record);

    /*
     * 分页查询报告
     */
    public IPage<CloudQueryRecord> queryPageRecord(CloudQueryRecordDTO queryDTO) throws Exception;

    /*
     * 删除报告
     */
    public void deleteRecord(String id);

    /*
     * 修改报告
     */
    public void updateRecord(CloudQueryRecord record);

    /**
     * 根据requestId查询云查询任务
     * @param requestId
     */
    public CloudQueryRecord selectByRequestId(String requestId);
    /**
     * Unlike selectByRequestId, these return lists, so a request id with several records yields
     * every one that matches.
     */
    public List<CloudQueryRecord> selectSJCloudQueryByRequestId(String requestId);
    public List<CloudQueryRecord> selectGJCloudQueryByRequestId(String requestId);
    public List<CloudQueryRecord> selectALLCloudQueryByRequestId(String requestId);

    public void updateRecordResultByCloudId(String cloudId, int status, String result);

    /**
     * Argument order is pageSize then currentPage, the reverse of page and size in
     * queryPlanUserList.
     */
    Page<CloudQueryRecordPojoDTO> findCloudQueryRecord(Integer pageSize, Integer currentPage) throws Exception;

    List<CloudQueryDTO> getCloudQueryTaskByRequestId(String requestId);

    /**
     * Returns a Boolean and declares Exception, so callers must handle both a false result and a
     * thrown failure.
     */
    Boolean deleteByRequstId(String requestId) throws Exception;

}
