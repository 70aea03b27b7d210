/*
 * Mapper for cloud query records, which adds a lookup by request id and an in-place status and
 * result update keyed by cloud id.
 */
package com.garralin.ns.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.znts.entity.CloudQueryRecord;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 国家级云查询记录表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CloudQueryRecordMapper extends BaseMapper<CloudQueryRecord> {

    /**
     * This is a single-result lookup, so duplicate requestId rows make MyBatis throw.
     */
    CloudQueryRecord selectByRequestId(@Param("requestId") String requestId);

    /**
     * status is a primitive int and can't be null, while result is stored as a String.
     */
    void updateRecordResultByCloudId(@Param("cloudId") String cloudId,
                                     @Param("status") int status,
                                     @Param("result") String result);
}
