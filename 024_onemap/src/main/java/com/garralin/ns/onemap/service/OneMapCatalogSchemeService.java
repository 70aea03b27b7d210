package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public interface OneMapCatalogSchemeService extends IService<OneMapCatalogScheme> {


    List<OneMapCatalogScheme> getCatalogSchemeList(Integer userId);

    /**
     * rollbackFor = Exception.class means the declared checked Exception rolls back too, not only
     * runtime exceptions.
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean  addOneMapCatalogScheme(OneMapCatalogScheme po) throws Exception;

    @Transactional(rollbackFor = Exception.class)
    Integer deleteOneMapCatalogScheme(String id) throws Exception;

    void sortCatalogScheme(Integer id, String upOrDown, Integer sort) throws Exception;

    List<OneMapCatalogSchemeRole> getCatalogSchemeRole(Integer id,String roleType) throws Exception;

    void upRole(OneMapCatalogSchemeRole dto) throws Exception;

    /**
     * Here the scheme id is an Integer and roleId is a String.
     */
    void cancelRole(Integer id,String roleId) throws Exception;

    void addDefault(String code, Integer userId);
}
