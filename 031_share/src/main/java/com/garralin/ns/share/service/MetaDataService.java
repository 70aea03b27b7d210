/*
 * Extends the generic MyBatis-Plus CRUD for MetaData with add, delete and update calls that may
 * throw checked exceptions, a query returning the records as a hutool tree keyed by String, and a
 * lookup by parent id.
 */
package com.garralin.ns.share.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.MetaData;

import java.util.List;

/**
 * 元数据 服务类
 */
public interface MetaDataService extends IService<MetaData> {

    void addMetaData(MetaData metaData) throws Exception;

    void deleteMetaData(MetaData metaData) throws Exception;

    void updateMetaData(MetaData metaData) throws Exception;

    List<Tree<String>> queryAllMetaData(MetaData metaData) throws Exception;

    List<MetaData> getMetaDataListByPid(MetaData metaData);
}
