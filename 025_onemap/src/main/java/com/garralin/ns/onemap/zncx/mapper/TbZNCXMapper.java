/*
 * MyBatis-Plus mapper that gives TbZNCX generic CRUD through BaseMapper, plus one lookup for the
 * maximum order value.
 */
package com.garralin.ns.onemap.zncx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.zncx.entity.TbZNCX;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 指南查询服务表 Mapper 接口
 * </p>
 */
@Repository
@Mapper
public interface TbZNCXMapper extends BaseMapper<TbZNCX> {
    /**
     * The result is a boxed Integer, so check it for null before unboxing.
     */
    Integer selectMaxOrder();
}
