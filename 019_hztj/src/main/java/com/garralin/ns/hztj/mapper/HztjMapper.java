/*
 * Gives database access to Hztj records, adding one query to the inherited BaseMapper methods.
 */
package com.garralin.ns.hztj.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.hztj.domain.Hztj;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface HztjMapper extends BaseMapper<Hztj> {
	/**
	 * Returns null when no row has this parent.
	 */
	@Select("select max(f_sort) from tb_biz_hztj where f_pid = #{pid}")
	Integer queryMaxSortByParentId(String pid);

}
