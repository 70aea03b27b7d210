/*
 * MyBatis-Plus mapper for ConcurrentTemplates with BaseMapper CRUD plus one paged list query. Its
 * filters come from the object bound under the name templates, and the Page argument drives the
 * limit and the count.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share.entity.ConcurrentTemplates;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ConcurrentTemplatesMapper extends BaseMapper<ConcurrentTemplates> {

    IPage<ConcurrentTemplates> queryConcurrentTemplatesList(Page<ConcurrentTemplates> page, @Param("templates") ConcurrentTemplates templates);
}
