/*
 * Gives AuthorizeToken entities the standard MyBatis-Plus CRUD methods, and @Mapper makes MyBatis
 * register the interface as a mapper.
 */
package com.garralin.ns.monitor.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.monitor.entity.AuthorizeToken;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AuthorizeTokenMapper extends BaseMapper<AuthorizeToken> {

}
