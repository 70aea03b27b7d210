/*
 * Manages REST service catalogs by type: name checks, listing, create, update and delete, and
 * choosing one default catalog per type. getRestServiceCatalogRole narrows a given catalog list to
 * what the caller may see. It reads the access_token and system_id headers and resolves roles
 * through the token service. It then uses RestServiceCatalogRoleService.queryByRole to get the
 * permitted catalog ids and the shown catalog, which goes first in the result. Write methods run
 * in transactions that roll back on any exception.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.RestServiceCatalog;
import com.garralin.ns.share.entity.RestServiceCatalogRole;
import com.garralin.ns.share.mapper.RestServiceCatalogMapper;
import com.garralin.ns.share.service.IRestServiceCatalogService;
import com.garralin.ns.share.service.RestServiceCatalogRoleService;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.service.ITokenService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestServiceCatalogServiceImpl extends ServiceImpl<RestServiceCatalogMapper, RestServiceCatalog> implements IRestServiceCatalogService {

    @Resource
    private ITokenService iTokenService;
    @Autowired
    private RestServiceCatalogRoleService restServiceCatalogRoleService;

    @Override
    public Boolean checkNameExsits(Integer type, String name) {
        QueryWrapper<RestServiceCatalog> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(RestServiceCatalog::getType, type).eq(RestServiceCatalog::getName, name);
        // getOne expects at most one row with this type and name; in MyBatis-Plus, more than one
        // match throws instead of returning.
        RestServiceCatalog group = this.getOne(queryWrapper);

        if (group != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<RestServiceCatalog> listByType(Integer type) {
        // A null or negative type lists every catalog unfiltered. Otherwise, only that type is
        // listed, ordered by id ascending.
        if(type != null && type >= 0){
            QueryWrapper<RestServiceCatalog> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda()
                    .eq(RestServiceCatalog::getType, type)
                    .orderByAsc(RestServiceCatalog::getId);
            return this.list(queryWrapper);
        }else {
            return this.list();
        }
    }

    @Override
    public List<RestServiceCatalog> listByType(Integer type, String catalogId) {
        // When type or catalogId is empty, an empty list is returned and no query runs.
        if(ObjectUtil.isEmpty(type) || StrUtil.isBlank(catalogId)){
            return new ArrayList<>();
        }
        QueryWrapper<RestServiceCatalog> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(RestServiceCatalog::getType, type)
                .eq(RestServiceCatalog::getId,catalogId)
                .orderByAsc(RestServiceCatalog::getId);
        return this.list(queryWrapper);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean update(RestServiceCatalog restServiceCatalog) {
        return this.updateById(restServiceCatalog);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean add(RestServiceCatalog restServiceCatalog) throws Exception {
        // saveOrUpdate updates when a row with this id exists, so add can also overwrite an
        // existing catalog.
        return this.saveOrUpdate(restServiceCatalog);
    }


    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean deleteById(String id) throws Exception {
        return this.removeById(id);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void setCatalogIsDefault(RestServiceCatalog catalog) throws Exception {
        // Both id and type are required because the second update is scoped by type.
        if (StrUtil.isBlank(catalog.getId()) || ObjectUtil.isEmpty(catalog.getType())) {
            throw new Exception("数据不存在，请联系管理员！");
        }
        UpdateWrapper<RestServiceCatalog> restServiceCatalogUpdateWrapper = new UpdateWrapper<>();
        //设置该条数据为默认目录
        restServiceCatalogUpdateWrapper.lambda()
                .eq(RestServiceCatalog::getId, catalog.getId())
                .eq(RestServiceCatalog::getType, catalog.getType())
                .set(RestServiceCatalog::getIsDefault, 1);
        this.update(restServiceCatalogUpdateWrapper);
        // clear() removes the first update's conditions and set clause; otherwise eq and ne on id
        // would combine and match nothing. Both updates share one transaction, so a failure in
        // either rolls back both.
        restServiceCatalogUpdateWrapper.clear();

        //设置其他数据为不是默认目录
        restServiceCatalogUpdateWrapper.lambda()
                .ne(RestServiceCatalog::getId, catalog.getId())
                .eq(RestServiceCatalog::getType, catalog.getType())
                .set(RestServiceCatalog::getIsDefault, 0);
        this.update(restServiceCatalogUpdateWrapper);

    }

    @Override
    public List<RestServiceCatalog> queryDefaultCatalogId(Integer type) {
        QueryWrapper<RestServiceCatalog> restServiceCatalogQueryWrapper = new QueryWrapper<>();
        // Defaults are searched only among types 4 and 5. A null type returns the defaults of
        // both. Any other type adds an eq that cannot meet the IN, so the result is empty.
        List<Integer> defaultTypeList = Arrays.asList(new Integer[]{4, 5});
        restServiceCatalogQueryWrapper.lambda().eq(RestServiceCatalog::getIsDefault,1).in(RestServiceCatalog::getType,defaultTypeList);
        if(ObjectUtil.isNotEmpty(type)){
            restServiceCatalogQueryWrapper.lambda().eq(RestServiceCatalog::getType,type);
        }

        return this.list(restServiceCatalogQueryWrapper);
    }

    @Override
    public List<RestServiceCatalog> getRestServiceCatalogRole(List<RestServiceCatalog> list, Integer type, HttpServletRequest request) throws Exception {
        String token = request.getHeader("access_token");
        String systemId = request.getHeader("system_id");
        // When a system_id header is present and the token's menu list for argument 2 is
        // non-empty, the list is returned unfiltered.
        if(StringUtils.isNotBlank(systemId) && !iTokenService.queryUserMenuListByTokenAndSystem(token, 2).isEmpty()){
            return list;
        }
        List<SimpleRole> roleList = iTokenService.getRolesByToken(token);
        List<String> roleIds = roleList.stream().map(m -> m.getId()).collect(Collectors.toList());
        // rootRole holds role id "1". It matters only when the user has no catalog-role rows: then
        // a "1" role gets the full list, and any other user gets an exception.
        List<String> rootRole = roleIds.stream().filter(f -> "1".equals(f)).collect(Collectors.toList());

        List<RestServiceCatalogRole> restServiceCatalogRoles = restServiceCatalogRoleService.queryByRole(roleIds, type);
        List<String> catalogIds = restServiceCatalogRoles.stream().map(m -> m.getCatalogId()).collect(Collectors.toList());

        RestServiceCatalogRole role = new RestServiceCatalogRole();
        // With exactly one row, that row's catalog goes first. With several, the first row with
        // show = 1 goes first; if none has it, role keeps a null catalogId and no catalog is moved
        // to the front.
        if(restServiceCatalogRoles.size() == 1){
            role = restServiceCatalogRoles.get(0);
        }else if(restServiceCatalogRoles.size() > 1){
            role = restServiceCatalogRoles.stream().filter(f -> ObjectUtil.equal(f.getShow(), 1)).findFirst().orElse(new RestServiceCatalogRole());
        }else {
            if (rootRole.size() > 0) {
                return list;
            }
            throw new Exception("没有目录权限！");
        }
        List<RestServiceCatalog> result = new ArrayList<>();
        // Example: list [A, B, C], permitted ids [B, C], shown catalog C. A is skipped, B is
        // appended, and C is inserted at index 0, giving [C, B].
        for(RestServiceCatalog catalog : list){
            if(catalog.getId().equals(role.getCatalogId())){
                result.add(0,catalog);
                continue;
            }
            if(catalogIds.contains(catalog.getId())){
                result.add(catalog);
            }
        }
        return result;
    }


}
