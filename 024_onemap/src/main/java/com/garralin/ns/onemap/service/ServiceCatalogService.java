package com.garralin.ns.onemap.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.ServiceCatalog;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务目录表 服务类
 * </p>
 */
public interface ServiceCatalogService extends IService<ServiceCatalog> {

    /**
     * 数据目录表按目录类型查询目录树
     * @param catalogType
     */
    List<Tree<String>> getServiceCatalogTree(String catalogType);

    /**
     * This overload takes several catalog types, while the form above takes one String.
     */
    List<Tree<String>> getServiceCatalogTree(List<String> catalogTypes);

    /**
     * Checked exceptions from add and delete also roll back the transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean addOne(ServiceCatalog po) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    Integer deleteById(String id) throws Exception;
}
