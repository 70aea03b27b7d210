/*
 * MyBatis-Plus mapper exposing only the inherited BaseMapper operations for ProxyApplication rows.
 */
package com.garralin.ns.proxy.mapper;

import com.garralin.ns.proxy.entity.ProxyApplication;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ProxyApplicationMapper extends BaseMapper<ProxyApplication> {
}
