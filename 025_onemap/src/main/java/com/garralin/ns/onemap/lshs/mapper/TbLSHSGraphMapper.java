package com.garralin.ns.onemap.lshs.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.lshs.entity.TbLSHSGraph;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 要素展示 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TbLSHSGraphMapper extends BaseMapper<TbLSHSGraph> {

}
