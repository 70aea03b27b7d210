/*
 * MyBatis-Plus mapper for ConcurrentTemplates offering only inherited CRUD, registered under the
 * bean name ConcurrentTemplatesMapper.
 */
package com.garralin.ns.share4.mapper.submitcenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTemplates;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("ConcurrentTemplatesMapper")
public interface ConcurrentTemplatesMapper extends BaseMapper<ConcurrentTemplates> {
}
