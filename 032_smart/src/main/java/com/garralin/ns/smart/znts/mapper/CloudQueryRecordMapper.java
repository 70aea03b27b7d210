/*
 * MyBatis-Plus mapper for cloud query records: lookups and deletion by request id, a result update
 * keyed by cloud id, and per-user paging with a matching total count.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CloudQueryRecordMapper extends BaseMapper<CloudQueryRecord> {
    /**
     * Returns one record, so a request id matching several rows makes MyBatis throw;
     * findStatusByRequstId returns all of them as a list instead.
     */
    public CloudQueryRecord selectByRequestId(@Param("requestId") String requestId);

    public void updateRecordResultByCloudId(@Param("cloudId") String cloudId, @Param("status") int status, @Param("result") String result);

    /**
     * Pages with pageSize and startLocation; findCloudQueryRecordAllCount takes the same userId to
     * give the total.
     */
    List<CloudQueryRecord> findCloudQueryRecord(@Param("pageSize") Integer pageSize, @Param("startLocation")Integer startLocation,@Param("userId") String userId);

    public Integer findCloudQueryRecordAllCount(@Param("userId") String userId);

    public Integer findCloudQueryRecordGroup(@Param("requestId") String requestId);

    List<CloudQueryRecord> findStatusByRequstId(@Param("requestId") String requestId);

    void deleteByRequstId(@Param("requestId") String requestId);
}
