/*
 * Gives OneMapFieldAnalys rows the generic MyBatis-Plus CRUD of BaseMapper and nothing more.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.OneMapFieldAnalys;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("OneMapFieldAnalysMapper")
public interface OneMapFieldAnalysMapper extends BaseMapper<OneMapFieldAnalys> {
}
