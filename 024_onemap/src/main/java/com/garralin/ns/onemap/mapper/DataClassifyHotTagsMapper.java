/*
 * Gives DataClassifyHotTags rows the generic MyBatis-Plus CRUD of BaseMapper and nothing more.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.DataClassifyHotTags;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("DataClassifyHotTagsMapper")
public interface DataClassifyHotTagsMapper extends BaseMapper<DataClassifyHotTags> {
}
