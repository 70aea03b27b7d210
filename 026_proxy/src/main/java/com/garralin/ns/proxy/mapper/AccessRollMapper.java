/*
 * Gives AccessRoll entities the inherited MyBatis-Plus CRUD methods only; Spring registers it
 * under the bean name AccessRollMapper.
 */
package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.AccessRoll;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("AccessRollMapper")
public interface AccessRollMapper extends BaseMapper<AccessRoll> {

}
