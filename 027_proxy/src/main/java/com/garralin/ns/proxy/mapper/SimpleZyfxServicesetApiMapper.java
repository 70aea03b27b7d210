/*
 * MyBatis-Plus mapper that gives BaseMapper's generic CRUD queries for SimpleZyfxServicesetApi
 * rows and is registered through @Mapper.
 */
package com.garralin.ns.proxy.mapper;

import com.garralin.ns.proxy.entity.SimpleZyfxServicesetApi;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SimpleZyfxServicesetApiMapper extends BaseMapper<SimpleZyfxServicesetApi> {
}
