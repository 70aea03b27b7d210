/*
 * Gives AuthorizeToken entities the inherited MyBatis-Plus CRUD methods only, and registers them
 * as the Spring bean AuthorizeTokenMapper.
 */
package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.AuthorizeToken;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("AuthorizeTokenMapper")
public interface AuthorizeTokenMapper extends BaseMapper<AuthorizeToken> {


}
