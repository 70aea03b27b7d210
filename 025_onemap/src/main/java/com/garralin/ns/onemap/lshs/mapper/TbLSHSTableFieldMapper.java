package com.garralin.ns.onemap.lshs.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTableField;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 历史数据数据表字段数据表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TbLSHSTableFieldMapper extends BaseMapper<TbLSHSTableField> {

}
