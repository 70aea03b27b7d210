/*
 * Catalog-type service that queries types by an Integer type code and adds or deletes single types
 * inside rollback-on-any-exception transactions. It also returns the sharing directory for a
 * catalog type as a flat List of ServiceCatalogType.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.ServiceCatalogType;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface ServiceCatalogTypeService extends IService<ServiceCatalogType> {

    List<ServiceCatalogType> queryByType(Integer type);

    @Transactional(rollbackFor = Exception.class)
    Boolean addOne(ServiceCatalogType po) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    Integer deleteById(String id) throws Exception;

    /**
     * @description 获取接口目录、数据服务、分析服务目录结构
     * @param catalogType
     * @return java.util.List<com.garralin.ns.onemap.entity.ServiceCatalogType>
     */
    List<ServiceCatalogType> getDataSharingDirectory(Integer catalogType);
}
