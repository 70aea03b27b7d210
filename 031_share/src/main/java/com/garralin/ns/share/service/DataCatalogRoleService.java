/*
 * IService CRUD for DataCatalogRole, plus saving from one string parameter, saving the catalog
 * shown for a role, and a lookup by several role ids.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.DataCatalogRole;

import java.util.List;

/**
 * 数据目录权限 服务类
 */
public interface DataCatalogRoleService extends IService<DataCatalogRole> {

    void saveInfo(String param);

    void saveShowCatalog(String roleId,String catalogId);

    List<DataCatalogRole> queryByRoleIds(List<String> roleIds);
}
