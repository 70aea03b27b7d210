/*
 * MyBatis-Plus mapper that gives TbZNCXTable BaseMapper CRUD, plus a maximum-order lookup limited
 * to one zncxId.
 */
package com.garralin.ns.onemap.zncx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.zncx.entity.TbZNCXTable;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 指南查询关联表 Mapper 接口
 * </p>
 */
@Repository
@Mapper
public interface TbZNCXTableMapper extends BaseMapper<TbZNCXTable> {
    /**
     * The result is a boxed Integer, so check it for null before unboxing.
     */
    Integer selectMaxOrder(@Param("zncxId")Long zncxId);
}
