/*
 * BaseMapper CRUD for hot tags, plus addWeight, a bulk statement over a list of tag ids that
 * returns no row count.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.RestServiceHotTag;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RestServiceHotTagMapper extends BaseMapper<RestServiceHotTag> {

    void addWeight(@Param("ids") List<String> ids);
}
