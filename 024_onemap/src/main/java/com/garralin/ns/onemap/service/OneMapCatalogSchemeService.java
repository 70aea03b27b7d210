/*
 * Catalog-scheme service that lists and reorders schemes per catalog type, adds and deletes them,
 * reads, sets and cancels role bindings, and marks a default scheme by id and catalog type.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface OneMapCatalogSchemeService extends IService<OneMapCatalogScheme> {


    List<OneMapCatalogScheme> getCatalogSchemeList(Integer catalogType);

    /**
     * Only add and delete carry rollback-on-any-exception transactions here; sorting, role changes
     * and addDefault rely on whatever transaction the caller or the implementation supplies.
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean  addOneMapCatalogScheme(OneMapCatalogScheme po) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    Integer deleteOneMapCatalogScheme(String id) throws Exception;

    void sortCatalogScheme(Integer catalogType, String id, Integer sortType) throws Exception;

    List<OneMapCatalogSchemeRole> getCatalogSchemeRole(Integer catalogType,String roleId) throws Exception;

    void upRole(OneMapCatalogSchemeRole dto) throws Exception;

    /**
     * Here catalogType is an Integer and roleId is a String.
     */
    void cancelRole(Integer catalogType,String roleId) throws Exception;

    void addDefault(String id, Integer catalogType);
}
