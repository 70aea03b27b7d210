/*
 * Extends the generic MyBatis-Plus CRUD for MetaDataTemplate with add, delete and update calls
 * that may throw checked exceptions, a list query that takes a template argument, a reorder call
 * that takes an id and a sort type, and an add keyed by parent id.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.MetaDataTemplate;

import java.util.List;

/**
 * 元数据模板 服务类
 */
public interface MetaDataTemplateService extends IService<MetaDataTemplate> {

    void addMetaDataTemplate(MetaDataTemplate metaDataTemplate) throws Exception;

    void deleteMetaDataTemplate(MetaDataTemplate metaDataTemplate) throws Exception;

    void updateMetaDataTemplate(MetaDataTemplate metaDataTemplate) throws Exception;

    List<MetaDataTemplate> queryMetaDataTemplateList(MetaDataTemplate metaDataTemplate);

    void sortMetaData(String id, Integer sortType) throws Exception;

    void addMetaDataByPid(MetaDataTemplate metaDataTemplate);
}
