/*
 * MyBatis-Plus mapper for SuperimposedStatisticalRecord rows: it inherits the generic CRUD
 * statements from BaseMapper and adds one paged query.
 */
package com.garralin.ns.onemap.djtj.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.djtj.entity.SuperimposedStatisticalRecord;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("SuperimposedStatisticalRecordMapper")
public interface SuperimposedStatisticalRecordMapper extends BaseMapper<SuperimposedStatisticalRecord> {

	/**
	 * The Page argument carries the paging request. The filter record is exposed to the SQL
	 * mapping under the name superimposedStatisticalRecord, so expressions in that mapping must
	 * use this prefix.
	 */
	IPage<SuperimposedStatisticalRecord> getSuperimposedStatisticalRecordPage(Page<SuperimposedStatisticalRecord> page, @Param("superimposedStatisticalRecord") SuperimposedStatisticalRecord superimposedStatisticalRecord);

}
