package com.garralin.ns.hztj.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.hztj.domain.Hztj;

public interface HztjMapper extends BaseMapper<Hztj> {
	/**
	 * Callers treat a null result as a parent with no children.
	 */
	Integer queryMaxSortByParentId(String pid);

}
