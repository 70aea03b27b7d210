/*
 * Keeps one stored catalog JSON per catalog type and scheme, saving over an existing row rather
 * than adding a second one. It reads the JSON back, falling back to the default scheme when no
 * scheme is given. The default-scheme lookup goes through the scheme service with a MyBatis-Plus
 * lambda query. Role removal checks the user-role table before deleting catalog-JSON role rows.
 */
package com.garralin.ns.onemap.service.catalog;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogJsonRepository;
import com.garralin.ns.onemap.dao.catalog.OneMapCatalogJsonRoleRepository;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJson;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogJsonRole;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.service.OneMapCatalogSchemeService;
import com.garralin.ns.sys.dao.system.SysUser2RoleRepository;
import com.garralin.ns.sys.domain.system.SysUser2Role;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@CacheConfig(cacheNames = "OneMapCatalogJsonService")
@Service
public class OneMapCatalogJsonService {
    private final Logger logger = LoggerFactory.getLogger(OneMapCatalogJsonService.class);

    @Autowired
    OneMapCatalogJsonRepository oneMapCatalogJsonRepository;
    @Autowired
    OneMapCatalogJsonRoleRepository oneMapCatalogJsonRoleDao;
    @Autowired
    SysUser2RoleRepository sysUser2RoleDao;
    @Autowired
    OneMapCatalogSchemeService oneMapCatalogSchemeService;

    public OneMapCatalogJson save(OneMapCatalogJson catalogJson) throws Exception {
        // 用途相同的目录结构，如果已经存在，更新即可
        OneMapCatalogJson existCatalogJson = oneMapCatalogJsonRepository.queryByCatalogType(catalogJson.getCatalogType(),catalogJson.getCatalogSchemeId());
        if(existCatalogJson!=null) {
            catalogJson.setId(existCatalogJson.getId());
        }
        catalogJson.setUpdateTime(new Date());
        return oneMapCatalogJsonRepository.save(catalogJson);
    }

    public void deleteByCatalogType(String catalogType) {
        oneMapCatalogJsonRepository.deleteByCatalogType(catalogType);
    }
    @Transactional(rollbackFor = Exception.class)
    public OneMapCatalogJson queryByCatalogType(String catalogType,String catalogSchemeId) {
        /**
         * 判断catalogSchemeId是否为空，如果为空，查询默认方案
         */
        if (StringUtils.isEmpty(catalogSchemeId)){
            // 该类型的目录只有一条时直接返回
            List<OneMapCatalogJson> oneMapCatalogJson = oneMapCatalogJsonRepository.queryByCatalogType(catalogType);
            // With a blank scheme id and exactly one row of this type, that row is returned
            // whatever its scheme. With zero or several rows, the default scheme decides.
            if (oneMapCatalogJson.size()>0 && oneMapCatalogJson.size()==1){
                return oneMapCatalogJson.get(0);
            }
            // 否则获取默认方案，根据默认方案的id进行查询
            LambdaQueryWrapper<OneMapCatalogScheme> wrapper = Wrappers.lambdaQuery();
            // catalogType must be numeric here, because Integer.valueOf throws
            // NumberFormatException otherwise; "2" matches schemes of type 2.
            wrapper.eq(OneMapCatalogScheme::getCatalogType, Integer.valueOf(catalogType))
                    .eq(OneMapCatalogScheme::getIsDefault, 1);
            OneMapCatalogScheme one = oneMapCatalogSchemeService.getOne(wrapper);
            // If no default scheme exists, catalogSchemeId keeps its empty value, and the final
            // query runs with it.
            if (one!=null){
                catalogSchemeId = one.getId();
            }
        }

        return oneMapCatalogJsonRepository.queryByCatalogType(catalogType,catalogSchemeId);
    }

    public void deleteRoleByRoleId(String ids) throws Exception{
        String[] idList = ids.split(",");
        // Ids are handled in order, and the first one linked to any user throws, so ids before it
        // in the list have already been processed. A role id with no catalog-JSON role row is
        // skipped.
        for(String id : idList) {
            // 移除前校验角色是否关联用户
            List<SysUser2Role> roleUsers = sysUser2RoleDao.findUserRolesByRoleId(id);
            if(roleUsers!=null && roleUsers.size()>0) {
                throw new Exception("该角色关联用户，不能删除");
            }
            OneMapCatalogJsonRole oneMapCatalogJsonRole = oneMapCatalogJsonRoleDao.findById(id).orElse(null);

            if(oneMapCatalogJsonRole!=null){
                oneMapCatalogJsonRoleDao.deleteByRoleId(id);
            }
        }
    }

    public void deleteAll() {
        oneMapCatalogJsonRepository.deleteAll();
    }

    public void updateNotCatalogId(String catalogType, String catalogSchemeId, String notCatalogId) throws Exception {
        oneMapCatalogJsonRepository.updateNotCatalogId(catalogType,catalogSchemeId,notCatalogId);
    }
}
