/*
 * Manages catalog categories stored through MyBatis-Plus, each grouped under a parent pid. Adds
 * and updates first go through judgeSameName, which rejects a blank name or pid and a name already
 * used under the same pid. Deleting a category also removes the data tree rows linked to its id.
 * Setting a default leaves at most one category per pid with is_default 1. Listing reads the
 * children of a pid and then narrows them by the caller's roles, which come from headers of the
 * current HTTP request, so that path must run on a request-bound thread.
 */
package com.garralin.ns.share.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.share.entity.DataCatalog;
import com.garralin.ns.share.entity.DataCatalogRole;
import com.garralin.ns.share.mapper.DataCatalogMapper;
import com.garralin.ns.share.service.DataCatalogRoleService;
import com.garralin.ns.share.service.DataCatalogService;
import com.garralin.ns.share.service.DataTreeService;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.service.ITokenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 目录分类信息 服务实现类
 *
 */
@Service
public class DataCatalogServiceImpl extends ServiceImpl<DataCatalogMapper, DataCatalog> implements DataCatalogService {

    @Resource
    private DataTreeService dataTreeService;

    @Resource
    private ITokenService iTokenService;

    @Autowired
    private DataCatalogRoleService dataCatalogRoleService;




    /**
     * Add and update each run in a transaction that rolls back on any Exception, so a failed name
     * check writes nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addDataCatalog(DataCatalog dataCatalog) throws Exception {
        // 判断同名
        judgeSameName(dataCatalog);
        // 新增目录分类
        save(dataCatalog);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteDataCatalog(DataCatalog dataCatalog) {
        // 删除目录分类
        removeById(dataCatalog.getId());
        // The key is a raw column name. removeByMap deletes every tree row whose f_datacatalogid
        // equals this id, in the same transaction as the category delete.
        Map<String, Object> map = new HashMap<>(1);
        map.put("f_datacatalogid", dataCatalog.getId());
        // 删除目录分类下面的目录结构
        dataTreeService.removeByMap(map);
    }

    /**
     * judgeSameName skips the category's own row when its id is set, so saving with an unchanged
     * name passes the check.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateDataCatalog(DataCatalog dataCatalog) throws Exception {
        // 判断同名
        judgeSameName(dataCatalog);
        // 修改目录分类
        saveOrUpdate(dataCatalog);
    }

    @Override
    public List<DataCatalog> queryDataCatalogList(DataCatalog dataCatalog) throws Exception {
        List<DataCatalog> dataCatalogList = new ArrayList<>();
        // A blank pid returns an empty list without querying or checking roles.
        if (StrUtil.isNotBlank(dataCatalog.getPid())) {
            dataCatalogList = list(
                    Wrappers.lambdaQuery(DataCatalog.class)
                            .eq(DataCatalog::getPid, dataCatalog.getPid())

            );
            dataCatalogList = getDatacatalogRole(dataCatalogList);
        }
        return dataCatalogList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setDataCatalogDefault(DataCatalog dataCatalog) {
        // Sets is_default to 1 only on the row that matches both the id and the pid.
        UpdateWrapper<DataCatalog> dataCatalogUpdateWrapper = new UpdateWrapper<>();
        dataCatalogUpdateWrapper.lambda()
                .eq(DataCatalog::getId,dataCatalog.getId())
                .eq(DataCatalog::getPid, dataCatalog.getPid()).
                set(DataCatalog::getIsDefault, 1);
        update(dataCatalogUpdateWrapper);

        // Clearing drops the earlier conditions and set clause, so the second update is built from
        // scratch.
        dataCatalogUpdateWrapper.clear();
        // Every other category under the same pid gets is_default 0.
        dataCatalogUpdateWrapper.lambda()
                .eq(DataCatalog::getPid, dataCatalog.getPid())
                .ne(DataCatalog::getId,dataCatalog.getId())
                .set(DataCatalog::getIsDefault, 0);
        update(dataCatalogUpdateWrapper);
    }


    /**
     * Returns the list unchanged when the system_id header is natural-manager and the token's menu
     * list for type 2 is non-empty. Otherwise it keeps only the catalog tied to one chosen role
     * mapping, or throws when the caller has neither a mapping nor role "1".
     */
    private List<DataCatalog> getDatacatalogRole(List<DataCatalog> dataCatalogList) throws Exception {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        String systemId = request.getHeader("system_id");
        if ("natural-manager".equals(systemId) && !iTokenService.queryUserMenuListByTokenAndSystem(request.getHeader("access_token"), 2).isEmpty())
            return dataCatalogList;
        // 默认目录分类
        DataCatalog dataCatalog = dataCatalogList.stream().filter(f -> f.getIsDefault() == 1).findFirst().orElse(null);

        String token = request.getHeader("access_token");

        List<SimpleRole> roleList = iTokenService.getRolesByToken(token);
        //角色
        List<String> roleIds = roleList.stream().map(m -> m.getId()).collect(Collectors.toList());

        // Role id "1" lets a caller with no catalog mappings still see the whole list.
        String rootId = roleIds.stream().filter(f -> "1".equals(f)).findFirst().orElse(null);
        List<DataCatalogRole> dataCatalogRoles = dataCatalogRoleService.queryByRoleIds(roleIds);
        DataCatalogRole role = null;
        if (dataCatalogRoles.size() == 1) {
            role = dataCatalogRoles.get(0);
        } else if (dataCatalogRoles.size() > 1) {

            // Example: given mappings to catalogs B and A, with A the default, A is chosen. If
            // there is no default, or no mapping points to it, the first mapping wins.
            DataCatalogRole roleDef = dataCatalogRoles.stream().filter(f -> dataCatalog != null && f.getCatalogId().equals(dataCatalog.getId())).findFirst().orElse(null);
            role = roleDef != null ? roleDef : dataCatalogRoles.get(0);

        } else {

            // With no mapping at all, a caller holding role "1" gets the full list and anyone else
            // gets an exception.
            if (StringUtils.isNotBlank(rootId))
                return dataCatalogList;
            else
                throw new Exception("没有目录权限！");
        }
        DataCatalogRole finalRole = role;
        // Keeps only catalogs whose id equals the chosen mapping's catalogId. If that mapping
        // points to a catalog outside this pid, the result is empty.
        return dataCatalogList.stream().filter(f -> f.getId().equals(finalRole.getCatalogId())).collect(Collectors.toList());

    }

    /**
     * 判断同名
     *
     * @param dataCatalog dataCatalog
     * @throws Exception Exception
     */
    public void judgeSameName(DataCatalog dataCatalog) throws Exception {
        // Both name and pid must be non-blank. Otherwise the final throw fires, and it fires for
        // updates as well as adds.
        if (StrUtil.isNotBlank(dataCatalog.getName()) && StrUtil.isNotBlank(dataCatalog.getPid())) {
            QueryWrapper<DataCatalog> dataCatalogQueryWrapper = new QueryWrapper<>();
            dataCatalogQueryWrapper.lambda()
                    .eq(DataCatalog::getPid, dataCatalog.getPid())
                    .eq(DataCatalog::getName, dataCatalog.getName());
            // On update the row's own id is excluded, so the row is not counted as its own
            // duplicate.
            if (StrUtil.isNotBlank(dataCatalog.getId())) {
                // 修改的时候
                dataCatalogQueryWrapper.lambda().ne(DataCatalog::getId, dataCatalog.getId());
            }
            // Any other row with the same pid and name makes the count positive and aborts the
            // save.
            long countRule = count(dataCatalogQueryWrapper);
            if (countRule > 0) {
                // 有同名，返回提示信息
                throw new Exception("新建失败：存在同名目录分类，请确认！");
            }
            return;
        }
        throw new Exception("新建失败：目录分类名称为空或目录分类不存在，请确认！");
    }
}
