/*
 * MyBatis mapper that gives MyBatis-Plus's generic CRUD operations on TbUpdateBusinessItem rows,
 * found through the @Mapper scan.
 */
package com.garralin.ns.smart.update.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.update.entity.TbUpdateBusinessItem;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TbUpdateBusinessItemMapper extends BaseMapper<TbUpdateBusinessItem> {
}
