/*
 * MyBatis-Plus mapper for ZyfxServicesetApi with lookups by object id, plus a read and a delete of
 * rows relative to a given time.
 */
package com.garralin.ns.zyfx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;

import java.util.List;
import java.time.LocalDateTime;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ZyfxServicesetApiMapper extends BaseMapper<ZyfxServicesetApi> {

    List<ZyfxServicesetApi> getListByObjectId(@Param("objectId") String objectId);

    /** 某资源在给定时间之前更新的接口（旧接口） */
    List<ZyfxServicesetApi> getOldListByObjectId2time(@Param("objectId") String objectId, @Param("time") LocalDateTime time);

    /**
     * Takes the same parameters as getOldListByObjectId2time, and the void return gives no count
     * of removed rows.
     */
    void deleteOldListByObjectId2time(@Param("objectId") String objectId, @Param("time") LocalDateTime time);
}
