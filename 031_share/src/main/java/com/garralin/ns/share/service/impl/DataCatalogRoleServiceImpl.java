/*
 * Maintains role-to-catalog rows with a show flag. Rows can be saved in bulk from JSON, and
 * exactly the chosen catalog can be marked as shown for a role. Only shown rows are returned for a
 * set of roles.
 */
package com.garralin.ns.share.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.DataCatalogRole;
import com.garralin.ns.share.mapper.DataCatalogRoleMapper;
import com.garralin.ns.share.service.DataCatalogRoleService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DataCatalogRoleServiceImpl extends ServiceImpl<DataCatalogRoleMapper, DataCatalogRole>
        implements DataCatalogRoleService {

    @Override
    public void saveInfo(String param) {
        // The parameter must be a JSON array of role-catalog rows. Rows are then inserted or
        // updated by id.
        List<DataCatalogRole> roleList = JSON.parseArray(param, DataCatalogRole.class);
        this.saveOrUpdateBatch(roleList);
    }

    @Override
    public void saveShowCatalog(String roleId,String catalogId) {
        LambdaUpdateWrapper<DataCatalogRole> update = Wrappers.lambdaUpdate();
        // This first marks the chosen catalog as shown for the role.
        update.eq(CatalogRoleInfo::getRoleId, roleId)
                .eq(CatalogRoleInfo::getCatalogId, catalogId)
                .set(CatalogRoleInfo::getShow, 1);
        this.update(update);

        // The same wrapper is reused, so clearing it drops the first update's conditions. The
        // second update then hides every other catalog of that role.
        update.clear();
        update.eq(CatalogRoleInfo::getRoleId, roleId)
                .ne(CatalogRoleInfo::getCatalogId, catalogId)
                .set(CatalogRoleInfo::getShow, 0);
        this.update(update);
    }

    @Override
    public List<DataCatalogRole> queryByRoleIds(List<String> roleIds) {
        LambdaQueryWrapper<DataCatalogRole> wrapper = Wrappers.lambdaQuery();
        // Returns the shown rows for any of the given roles.
        wrapper.in(CatalogRoleInfo::getRoleId, roleIds)
                .eq(CatalogRoleInfo::getShow, 1);
        return this.list(wrapper);
    }
}
