/*
 * Gives SpecialStatModel rows the generic MyBatis-Plus CRUD of BaseMapper and nothing more.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.SpecialStatModel;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("SpecialStatModelMapper")
public interface SpecialStatModelMapper extends BaseMapper<SpecialStatModel> {
}
