/*
 * Extends the generic MyBatis-Plus CRUD for RestServiceCatalogRole with a save from one string
 * parameter, a save of a shown catalog, and two lookups by role ids and type, where the second
 * also narrows by catalog and returns selected ids.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestServiceCatalogRole;

import java.util.List;

/**
 * 服务目录权限 服务类
 */
public interface RestServiceCatalogRoleService extends IService<RestServiceCatalogRole> {

    void saveInfo(String param);

    void saveShowCatalog(RestServiceCatalogRole serviceCatalogRole);

    List<RestServiceCatalogRole> queryByRole(List<String> roleIds,Integer type);

    List<String> querySelectId(List<String> roleIds, Integer type, String catalogId);
}
