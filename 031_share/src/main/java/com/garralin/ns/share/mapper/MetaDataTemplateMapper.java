/*
 * BaseMapper CRUD for MetaDataTemplate, plus a sort-value lookup under a parent id and two list
 * queries. One list is filtered by a template example and the other by a metadata id.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.MetaDataTemplate;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MetaDataTemplateMapper extends BaseMapper<MetaDataTemplate> {

    Integer getMetaDataTemplateSort(@Param("pid") String pid);

    List<MetaDataTemplate> queryMetaDataTemplateList(@Param("template") MetaDataTemplate template);

    List<MetaDataTemplate> queryParentMetaDataTemplateListByMetaDataId(@Param("metaDataId") String metaDataId);
}
