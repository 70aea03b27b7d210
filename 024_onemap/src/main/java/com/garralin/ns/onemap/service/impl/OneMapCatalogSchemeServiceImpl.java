/*
 * Manages catalog schemes and the role bindings that point at them, using MyBatis-Plus for the
 * scheme table and separate mappers and repositories for rows keyed by a scheme id. Saving a
 * scheme checks that its name is unique within its catalog type. Deleting a scheme removes its row
 * and then the rows in six other stores that refer to it, all in one transaction. Role bindings
 * are looked up by catalog type and role, then updated in place or inserted by upRole and removed
 * by cancelRole. addDefault moves the default flag to one scheme of a type.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.onemap.dao.catalog.BizLayerCollectRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogJsonRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogJsonRoleRepository;
import com.garralin.ns.onemap.dao.catalognew.DataItemCatalogRepository;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;
import com.garralin.ns.onemap.mapper.OneMapCatalogSchemeMapper;
import com.garralin.ns.onemap.mapper.OneMapCatalogSchemeRoleMapper;
import com.garralin.ns.onemap.mapper.ThemeCatalogMapper;
import com.garralin.ns.onemap.service.OneMapCatalogSchemeService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 目录方案
 */
@Service
public class OneMapCatalogSchemeServiceImpl
    extends ServiceImpl<OneMapCatalogSchemeMapper, OneMapCatalogScheme>
		implements OneMapCatalogSchemeService {
    @Autowired
    private OneMapCatalogSchemeMapper oneMapCatalogSchemeMapper;

    @Autowired
    private OneMapCatalogSchemeRoleMapper oneMapCatalogSchemeRoleMapper;

    /**
     * This mapper and the four repositories below are used only by deleteOneMapCatalogScheme, each
     * to remove the rows that refer to the deleted scheme id.
     */
    @Autowired
    private ThemeCatalogMapper themeCatalogMapper;
    @Autowired
    private DataItemCatalogRepository dataItemCatalogRepository;
    @Autowired
    private OneMapCatalogJsonRepository oneMapCatalogJsonRepository;
    @Autowired
    private OneMapCatalogJsonRoleRepository oneMapCatalogJsonRoleRepository;
    @Autowired
    private BizLayerCollectRepository bizLayerCollectRepository;

    @Override
    public List<OneMapCatalogScheme> getCatalogSchemeList(Integer catalogType) {
        // catalogType is passed straight to the mapper's own query, and its list is returned as it
        // is.
        List<OneMapCatalogScheme> list = oneMapCatalogSchemeMapper.getCatalogSchemeList(catalogType);
        return list;
    }

    @Override
    @Transactional(rollbackFor = { Exception.class })
    public Boolean addOneMapCatalogScheme(OneMapCatalogScheme catalogScheme) throws Exception {
        // catalogType is required; a null type fails here with a checked Exception, which the
        // rollbackFor setting also rolls back.
        if (ObjectUtil.isEmpty(catalogScheme.getCatalogType())) {
            throw new Exception("目录类型不能为空！");
        }

        // The duplicate check matches name and catalog type together, so the same name may exist
        // once under each catalog type. MyBatis-Plus selectOne fails if more than one row matches.
        LambdaQueryWrapper<OneMapCatalogScheme> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(OneMapCatalogScheme::getName, catalogScheme.getName())
            .eq(OneMapCatalogScheme::getCatalogType, catalogScheme.getCatalogType());
        OneMapCatalogScheme catalog =  oneMapCatalogSchemeMapper.selectOne(queryWrapper);
        // Example: a new scheme without an id named "A" meets an existing "A" and is rejected. An
        // edit with id X that finds row X passes, so a scheme can be saved under its own name.
        // Finding row Y rejects it.
        if (ObjectUtil.isNotEmpty(catalog)) {
            if(StringUtils.isEmpty(catalogScheme.getId())) {
                throw new Exception("【" + catalogScheme.getName() + "】出现重复！");
            } else {
                if(!catalogScheme.getId().equals(catalog.getId())) {
                    throw new Exception("【" + catalogScheme.getName() + "】出现重复！");
                }
            }
        }
        // Only schemes without an id are treated as new and stamped with a creation time; edits
        // keep the stored one.
        if (ObjectUtil.isEmpty(catalogScheme.getId())) {
            oneMapCatalogSchemeMapper.getCountByCatalogType(catalogScheme);
            catalogScheme.setCreateTime(new Date());
        }
        // MyBatis-Plus decides between insert and update from the entity id, and the returned
        // Boolean reports whether the write succeeded.
        Boolean result = this.saveOrUpdate(catalogScheme);
        return result;
    }
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public Integer deleteOneMapCatalogScheme(String id) throws Exception {
        // The returned count covers the scheme row only: 0 when the id is unknown, though the
        // dependent deletes below still run for that id.
        Integer result = oneMapCatalogSchemeMapper.deleteById(id);//删除基础相关信息
        themeCatalogMapper.deleteByCatalogSchemeId(id);//删除目录关系表
        oneMapCatalogSchemeRoleMapper.deleteByCatalogSchemeId(id);//删除目录方案关系表
        oneMapCatalogJsonRepository.deleteOneMapCatalogJsonByCatalogSchemeId(id);//删除json关系表
        oneMapCatalogJsonRoleRepository.deleteOneMapCatalogJsonRoleByCatalogSchemeId(id);
        dataItemCatalogRepository.deleteDataItemCatalogByCatalogSchemeId(id);
        bizLayerCollectRepository.deleteByCatalogSchemeId(id);
        return result;
    }
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public void sortCatalogScheme(Integer catalogType, String id, Integer sortType) throws Exception {
    }

    @Override
    public List<OneMapCatalogSchemeRole> getCatalogSchemeRole(Integer catalogType, String roleId) throws Exception {
        // roleId is a comma-separated list such as "r1,r2", which becomes ["r1","r2"]. Neither
        // roleId nor catalogType may be null.
        List<String> roleIdList = Arrays.asList(roleId.split(","));
        return oneMapCatalogSchemeRoleMapper.getByCatalogTypeAndRoleIdList(catalogType.toString(), roleIdList);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void upRole(OneMapCatalogSchemeRole catalogSchemeRole) throws Exception {
        // All three keys are required; the RuntimeException also rolls back the transaction.
        if (catalogSchemeRole.getCatalogType()==null || StringUtils.isEmpty(catalogSchemeRole.getRoleId()) || StringUtils.isEmpty(catalogSchemeRole.getCatalogSchemeId())) {
            throw new RuntimeException("catalogSchemeId、catalogType、roleId不能为空！");
        }
        // 判断该目录下该角色是否已经存在
        OneMapCatalogSchemeRole exist = oneMapCatalogSchemeRoleMapper.getByCatalogTypeAndRoleId(catalogSchemeRole.getCatalogType(), catalogSchemeRole.getRoleId());
        // Copying the existing row's id turns the save into an update of that binding, so the
        // role's scheme for this catalog type is replaced, not added a second time.
        if (exist != null) {
            catalogSchemeRole.setId(exist.getId());
            oneMapCatalogSchemeRoleMapper.updateById(catalogSchemeRole);
        } else {
            oneMapCatalogSchemeRoleMapper.insert(catalogSchemeRole);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void cancelRole(Integer catalogType, String roleId) throws Exception {
        // 判断该目录下该角色是否已经存在
        OneMapCatalogSchemeRole exist = oneMapCatalogSchemeRoleMapper.getByCatalogTypeAndRoleId(catalogType.toString(), roleId);
        // Cancelling a role that has no binding for the type does nothing.
        if (exist != null) {
            oneMapCatalogSchemeRoleMapper.deleteById(exist.getId());
        }
    }

    @Override
    public void addDefault(String id,Integer catalogType){
        //先把该目录类型旧的默认方案默认值改0
        LambdaUpdateWrapper<OneMapCatalogScheme> update = Wrappers.lambdaUpdate();
        // The flag is cleared for every scheme of the type before the chosen one is set; in the
        // reverse order the first update would also reset the new default.
        update.eq(OneMapCatalogScheme::getCatalogType,catalogType).set(OneMapCatalogScheme::getIsDefault,0);
        this.update(update);
        //设置默认方案
        update.clear();
        update.eq(OneMapCatalogScheme::getId,id).set(OneMapCatalogScheme::getIsDefault,1);
        this.update(update);
    }

    /**
     * 获取index值
     *
     * @param sortCatalogSchemes
     * @param catalogScheme
     */
    private int indexOf(List<OneMapCatalogScheme> sortCatalogSchemes, OneMapCatalogScheme catalogScheme) {
        // Linear scan by id that returns the first match's position, or -1 when absent; every
        // listed scheme needs a non-null id.
        for (int i = 0; i < sortCatalogSchemes.size(); i++) {
            if (sortCatalogSchemes.get(i).getId().equals(catalogScheme.getId())) {
                return i;
            }
        }
        return -1;
    }
}
