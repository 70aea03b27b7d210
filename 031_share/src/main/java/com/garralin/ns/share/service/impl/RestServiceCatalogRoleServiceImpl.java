/*
 * Stores and queries per-role catalog records for REST service catalogs through MyBatis-Plus.
 * saveInfo writes a JSON batch of records. saveShowCatalog sets the show flag so that, for one
 * role and type, only the chosen catalog is shown. queryByRole and querySelectId read records
 * back, and querySelectId merges the comma-separated selection ids of all matching rows into one
 * list without duplicates.
 */
package com.garralin.ns.share.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.RestServiceCatalogRole;
import com.garralin.ns.share.mapper.RestServiceCatalogRoleMapper;
import com.garralin.ns.share.service.RestServiceCatalogRoleService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RestServiceCatalogRoleServiceImpl extends ServiceImpl<RestServiceCatalogRoleMapper, RestServiceCatalogRole> implements RestServiceCatalogRoleService {


    @Override
    public void saveInfo(String param) {
        // The param must be a JSON array of records; saveOrUpdateBatch inserts or updates each
        // record according to its id.
        List<RestServiceCatalogRole> roleList = JSON.parseArray(param,RestServiceCatalogRole.class);
        this.saveOrUpdateBatch(roleList);
    }

    @Override
    public void saveShowCatalog(RestServiceCatalogRole serviceCatalogRole) {
        //设置选中目录显示，其余目录不显示
        LambdaUpdateWrapper<RestServiceCatalogRole> update = Wrappers.lambdaUpdate();
        // The first update marks only the row matching this role, type and catalog as shown (show
        // = 1).
        update.eq(CatalogRoleInfo::getRoleId,serviceCatalogRole.getRoleId())
                .eq(RestServiceCatalogRole::getType,serviceCatalogRole.getType())
                .eq(CatalogRoleInfo::getCatalogId,serviceCatalogRole.getCatalogId())
        .set(CatalogRoleInfo::getShow,1);
        this.update(update);

        // clear() drops the first update's conditions and set clause. Without it, the eq and ne on
        // catalogId would combine and the second update would match no row.
        update.clear();
        update.eq(CatalogRoleInfo::getRoleId,serviceCatalogRole.getRoleId())
                .eq(RestServiceCatalogRole::getType,serviceCatalogRole.getType())
                .ne(CatalogRoleInfo::getCatalogId,serviceCatalogRole.getCatalogId())
                .set(CatalogRoleInfo::getShow,0);
        this.update(update);
    }

    @Override
    public List<RestServiceCatalogRole> queryByRole(List<String> roleIds,Integer type) {
        LambdaQueryWrapper<RestServiceCatalogRole> wrapper = Wrappers.lambdaQuery();
        // Only rows flagged isRole = 1 for the given roles and type are returned.
        wrapper.in(CatalogRoleInfo::getRoleId,roleIds)
                .eq(RestServiceCatalogRole::getType,type)
                .eq(RestServiceCatalogRole::getIsRole,1);
        return this.list(wrapper);
    }



    @Override
    public List<String> querySelectId(List<String> roleIds, Integer type, String catalogId) {
        List<RestServiceCatalogRole> list = this.list(Wrappers.lambdaQuery(RestServiceCatalogRole.class)
                .in(CatalogRoleInfo::getRoleId,roleIds)
                .eq(RestServiceCatalogRole::getType,type)
                .eq(CatalogRoleInfo::getCatalogId,catalogId));
        HashSet<String> set = new HashSet<>();
        list.forEach(f-> {
            String selectId = f.getSelectId();
            // Every matched row must have a non-null selectId. For example, rows "a,b" and "b,c"
            // give {a, b, c}, and the returned order follows HashSet iteration, not row order.
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(selectId.split(",")));
            set.addAll(hashSet);
        });
        return set.stream().collect(Collectors.toList());
    }




}
