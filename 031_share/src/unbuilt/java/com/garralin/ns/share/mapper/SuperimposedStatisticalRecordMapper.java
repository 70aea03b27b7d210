/*
 * MyBatis-Plus mapper for SuperimposedStatisticalRecord that inherits BaseMapper's CRUD methods
 * and adds a single paged query.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.entity.SuperimposedStatisticalRecord;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SuperimposedStatisticalRecordMapper extends BaseMapper<SuperimposedStatisticalRecord> {

    /**
     * The filter object is bound as "record" for the statement's SQL. The Page argument lets
     * pagination fill the returned IPage's rows and total.
     */
    IPage<SuperimposedStatisticalRecord> getSuperimposedStatisticalRecordPage(Page<SuperimposedStatisticalRecord> page, @Param("record") SuperimposedStatisticalRecord record);
}
