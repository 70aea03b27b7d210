/*
 * Manages a tree of applications and groups kept in one table, where each row points to its parent
 * through pid and top-level rows use "-1". Saving checks that the name is unique among siblings.
 * It creates an access token for an application the first time it has none, and copies disable,
 * frequency and xzqlimit onto that application's token row. queryTreeByFilter does the reverse: it
 * fills ancestors the filter left out, copies those token fields back onto type 1 rows and builds
 * the nested tree. Deletion refuses groups that still have children.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.proxy.constant.enums.TokenModel;
import com.garralin.ns.proxy.entity.ProxyApplication;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.proxy.mapper.ProxyApplicationMapper;
import com.garralin.ns.proxy.service.ProxyApplicationService;
import com.garralin.ns.proxy.service.ProxyTokenService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 应用表 服务实现类
 * </p>
 *
 */
@Service
public class ProxyApplicationServiceImpl extends ServiceImpl<ProxyApplicationMapper, ProxyApplication> implements ProxyApplicationService
{
    @Resource
    ProxyTokenService proxyTokenService;

    /**
     * Maps the tree builder onto the entity's properties: id and pid link nodes, and createtime is
     * the sort weight among siblings.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            .setWeightKey("createtime")
            .setIdKey("id");


    @Override
    public ProxyApplication saveApplication(ProxyApplication proxyApplication) throws BizException {
        // Runs before saving, so a duplicate name under the same parent stops the call with
        // nothing written.
        boolean checkResult = checkPrxoyApp(proxyApplication);
        if (!checkResult)
        {
            throw new BizException("应用名称不能重复");
        }
        // These request values are read now because getById below replaces the object with a fresh
        // copy loaded from the database; the token update further down uses these locals.
        Boolean useDynamicToken = proxyApplication.getUseDynamicToken();
        Integer disable = proxyApplication.getDisable();
        String frequency = proxyApplication.getFrequency();
        String xzqlimit = proxyApplication.getXzqlimit();

        saveOrUpdate(proxyApplication);
        proxyApplication = getById(proxyApplication.getId());

        // A token is created only once. A later change to useDynamicToken does not replace it.
        // When a token is created, a missing useDynamicToken is treated as false.
        if (StrUtil.isBlank(proxyApplication.getToken())) {
            String token =  proxyTokenService.fetchToken(proxyApplication.getId(),
                    proxyApplication.getName(),
                    Boolean.TRUE.equals(useDynamicToken) ? TokenModel.dynamicToken : TokenModel.application, true);
            proxyApplication.setToken(token);
            saveOrUpdate(proxyApplication);
        }

        // The token row is touched only if disable is set or both frequency and xzqlimit are
        // non-empty. For example, frequency "10" with an empty xzqlimit and a null disable changes
        // nothing. Inside, each non-empty value is applied on its own.
        if((StringUtils.isNotEmpty(frequency)&&StringUtils.isNotEmpty(xzqlimit))||disable!=null){
            LambdaQueryWrapper<ProxyToken> tokenQueryWrapper = Wrappers.lambdaQuery();
            tokenQueryWrapper.eq(ProxyToken::getObjectid,proxyApplication.getId());
            tokenQueryWrapper.eq(ProxyToken::getType,TokenModel.application.value);
            // Only the token row whose type is the application token model is looked up; if none
            // exists, the values are not written anywhere.
            ProxyToken proxyToken = proxyTokenService.getOne(tokenQueryWrapper);
            if(proxyToken!=null){
                if(disable != null) {
                    proxyToken.setDisable(disable);
                }
                if((StringUtils.isNotEmpty(frequency))) {
                    proxyToken.setFrequency(frequency);
                }
                if(StringUtils.isNotEmpty(xzqlimit)) {
                    proxyToken.setXzqlimit(xzqlimit);
                }
                proxyTokenService.saveOrUpdate(proxyToken);
            }
        }

        return proxyApplication;
    }

    @Override
    public ProxyApplication saveGroup(String id, String pid, String name) throws BizException {
        ProxyApplication proxyApplication = new ProxyApplication();
        proxyApplication.setId(id);
        proxyApplication.setPid(pid);
        proxyApplication.setName(name);
        // Type 0 marks the row as a group, the kind deleteOne protects while it has children.
        proxyApplication.setType(0);

        // For a new group with a blank id, the uniqueness check excludes no row.
        boolean checkResult = checkPrxoyApp(proxyApplication);
        if (!checkResult)
        {
            throw new BizException("分组名称不能重复");
        }

        this.saveOrUpdate(proxyApplication);

        return proxyApplication;
    }

    @Override
    public void deleteOne(String id) throws BizException {
        ProxyApplication proxyApplication = this.getById(id);

        LambdaQueryWrapper<ProxyApplication> queryWrapper= Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyApplication::getPid,id);
        long iCount = this.count(queryWrapper);

        // Deletion is refused only for an existing group with at least one child; an application
        // row, or an id with no row, goes to removeById regardless of children.
        if(iCount > 0 && proxyApplication != null && proxyApplication.getType() == 0)
        {
            throw new BizException("分组下有应用不能删除");
        }

        this.removeById(id);
    }

    @Override
    public void batchDelete(String ids) throws BizException {
        // Ids are deleted one by one in order; the first BizException stops the loop, so ids after
        // a protected group are not processed.
        String[] idArr = ids.split(",");

        for(String id : idArr) {
            deleteOne(id);
        }
    }

    @Override
    public List<ProxyApplication> queryTreeByFilter(String filterParam, String sortParam) throws Exception {
        MPJQueryMapperUtil<ProxyApplication> queryMapperUtil = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ProxyApplication> queyrWrapper = queryMapperUtil.queryMapper(filterParam, sortParam, ProxyApplication.class);

        List<ProxyApplication> apps = this.list(queyrWrapper);

        List<String> allPids = apps.stream().map(item -> item.getPid()).collect(Collectors.toList());
        List<String> allIds = apps.stream().map(item -> item.getId()).collect(Collectors.toList());

        // 补充结果中缺失的上级分组
        List<String> missPids = allPids.stream().filter(item -> !allIds.contains(item) && !item.equals("-1")).collect(Collectors.toList());
        // Walks up one level per pass. For a result holding only C, with C under B, B under A and
        // A under "-1", the first pass loads B, the second A, and the third finds nothing missing.
        // Ids join allIds even if listByIds returns no row for them, so a dangling pid cannot
        // repeat forever.
        while(missPids.size() > 0)
        {
            List<ProxyApplication> misApps = listByIds(missPids);
            apps.addAll(misApps);
            allIds.addAll(missPids);
            missPids = misApps.stream().map(item -> item.getPid()).filter(item -> !allIds.contains(item) && !item.equals("-1")).distinct().collect(Collectors.toList());
        }

        for(ProxyApplication app : apps) {
            // Only type 1 rows get disable, frequency and xzqlimit filled from their token; groups
            // are left unchanged.
            if(app.getType() == 1) {
                LambdaQueryWrapper<ProxyToken> tokenQueryWrapper = Wrappers.lambdaQuery();
                tokenQueryWrapper.eq(ProxyToken::getObjectid,app.getId());
                tokenQueryWrapper.eq(ProxyToken::getType,TokenModel.application.value);
                ProxyToken proxyToken = proxyTokenService.getOne(tokenQueryWrapper);
                if(proxyToken!=null){
                    app.setDisable(proxyToken.getDisable());
                    app.setFrequency(proxyToken.getFrequency());
                    app.setXzqlimit(proxyToken.getXzqlimit());
                }
            }
        }

        // Rows whose pid is "-1" become roots; the ancestors added above let filtered matches hang
        // under their real parents.
        return BaseTreeUtil.listToTree(apps, treeNodeConfig, "-1");
    }


    /**
     * Returns true when no other row under the same parent has this name. When the id is set, that
     * row itself is excluded, so re-saving an application under its own name passes.
     */
    private boolean checkPrxoyApp(ProxyApplication proxyApplication)
    {
        LambdaQueryWrapper<ProxyApplication> queryWrapper= Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyApplication::getName,proxyApplication.getName());
        queryWrapper.eq(ProxyApplication::getPid,proxyApplication.getPid());
        if(StrUtil.isNotBlank(proxyApplication.getId()))
        {
            queryWrapper.ne(ProxyApplication::getId,proxyApplication.getId());
        }

        long iCount = this.count(queryWrapper);
        if(iCount > 0)
        {
            return false;
        }


        return true;
    }

}
