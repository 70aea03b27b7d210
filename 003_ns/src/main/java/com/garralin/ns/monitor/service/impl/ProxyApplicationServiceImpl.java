/*
 * Manages a tree of proxy applications and groups kept in one table, where each row points to its
 * parent through pid and "-1" is the root. Saving an application checks that its name is unique
 * among its siblings, stores it, and gets a token from ProxyTokenService when none is stored. It
 * then copies the disable, frequency and xzqlimit values onto the application-type token record
 * and clears the route cache for that token. Groups are rows of type 0, and a group that still has
 * children cannot be deleted. The tree query loads the filtered rows plus any missing ancestors,
 * overlays token settings onto rows of type 1, and nests the result with BaseTreeUtil.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyApplication;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.monitor.mapper.ProxyApplicationMapper;
import com.garralin.ns.monitor.service.ProxyApplicationService;
import com.garralin.ns.monitor.service.ProxyTokenService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.utils.BaseTreeUtil;
import com.garralin.ns.sys.utils.ProxyUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProxyApplicationServiceImpl extends ServiceImpl<ProxyApplicationMapper, ProxyApplication> implements ProxyApplicationService {
    private static final Logger log = LoggerFactory.getLogger(ProxyApplicationServiceImpl.class);

    @Resource
    ProxyTokenService proxyTokenService;

    /**
     * Tree building reads the parent from "pid" and the node id from "id", and orders siblings by
     * "createtime".
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            .setWeightKey("createtime")
            .setIdKey("id");

    @Override
    public ProxyApplication saveApplication(ProxyApplication proxyApplication) throws BizException {
        // The name check runs before anything is written, so a duplicate name under the same
        // parent fails with the database unchanged.
        boolean checkResult= this.checkPrxoyApp(proxyApplication);
        if(!checkResult){
            throw new BizException("应用名称不能重复");
        }
        // These caller values are read before the object is replaced by the reloaded row, so they
        // are still the ones used afterwards.
        Boolean useDynamicToken = proxyApplication.getUseDynamicToken();
        Integer disable = proxyApplication.getDisable();
        String frequency = proxyApplication.getFrequency();
        String xzqlimit = proxyApplication.getXzqlimit();
        this.saveOrUpdate(proxyApplication);
        // Reloading brings back any token already stored, so an application that has one keeps it
        // and no new token is requested.
        proxyApplication = this.getById(proxyApplication.getId());
        // When the dynamic-token flag is true the dynamicToken model is chosen, and otherwise
        // application; passing true lets fetchToken create a token when no enabled one exists for
        // this id.
        if(StrUtil.isBlank(proxyApplication.getToken())) {
            //如果没有申请token，就申请一下
            String token = this.proxyTokenService.fetchToken(
                    proxyApplication.getId(),
                    proxyApplication.getName(),
                    Boolean.TRUE.equals(useDynamicToken) ? TokenModel.dynamicToken : TokenModel.application,
                    true
            );
            // The second save stores the token string on the application row.
            proxyApplication.setToken(token);
            this.saveOrUpdate(proxyApplication);
        }

        // The token record is touched when disable is set or when both frequency and xzqlimit are
        // non-empty. For example, frequency "x" with an empty xzqlimit and a null disable skips
        // the block, while frequency "x" with disable 0 writes both values.
        if((StringUtils.isNotEmpty(frequency) && StringUtils.isNotEmpty(xzqlimit)) || disable!=null) {
            LambdaQueryWrapper<ProxyToken> tokenQueryWrapper = Wrappers.lambdaQuery();
            tokenQueryWrapper.eq(ProxyToken::getObjectid, proxyApplication.getId());
            // The lookup matches on object id and the application token type, and getOne expects
            // at most one such row.
            tokenQueryWrapper.eq(ProxyToken::getType, TokenModel.application.value);
            ProxyToken proxyToken = this.proxyTokenService.getOne(tokenQueryWrapper);
            if (proxyToken != null) {
                if (disable != null) {
                    proxyToken.setDisable(disable);
                }
                if (StringUtils.isNotEmpty(frequency)) {
                    proxyToken.setFrequency(frequency);
                }
                if (StringUtils.isNotEmpty(xzqlimit)) {
                    proxyToken.setXzqlimit(xzqlimit);
                }
                proxyTokenService.saveOrUpdate(proxyToken);
            }
        }
        //清除该token的路由缓存
        if(StrUtil.isNotBlank(proxyApplication.getToken())){
            // A failure to clear the cache is only logged, so the save still returns the
            // application.
            try {
                ProxyUtil.clearRouteCache(proxyApplication.getToken());
                log.info("成功清除应用token {} 的路由缓存", proxyApplication.getToken());
            } catch (Exception e) {
                log.error("清除路由缓存失败，token: {}", proxyApplication.getToken(), e);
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
        // Type 0 marks a group; the uniqueness check compares only name and pid, so groups and
        // applications share one name space under each parent.
        proxyApplication.setType(0);
        boolean checkResult= this.checkPrxoyApp(proxyApplication);
        if(!checkResult){
            throw new BizException("分组名称不能重复");
        }
        this.saveOrUpdate(proxyApplication);
        return proxyApplication;
    }

    @Override
    public void deleteOne(String id) throws BizException {
        ProxyApplication proxyApplication = this.getById(id);

        LambdaQueryWrapper<ProxyApplication> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyApplication::getPid, id);
        long iCount = this.count(queryWrapper);
        // Only a group with children is blocked. An application is removed even if rows point to
        // it, and an unknown id passes the null check and reaches removeById.
        if(iCount > 0  && proxyApplication != null && proxyApplication.getType() == 0){
            throw  new BizException("分组下有应用不能删除");
        }
        this.removeById(id);
    }

    @Override
    public void batchDelete(String ids) throws BizException {
        // Ids are split on commas and deleted in order, so an exception on one id stops the loop
        // after the earlier ids have already gone through deleteOne.
        String[] idArr = ids.split(",");
        for (String id:idArr) {
            this.deleteOne(id);
        }
    }

    @Override
    public List<ProxyApplication> queryTreeByFilter(String filterParam, String sortParam) throws Exception {
        MPJQueryMapperUtil<ProxyApplication> queryMapperUtil = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ProxyApplication> queyrWrapper = queryMapperUtil.queryMapper(
                filterParam,
                sortParam,
                ProxyApplication.class);
        List<ProxyApplication> apps = this.list(queyrWrapper);
        List<String> allPids = apps.stream().map(item->item.getPid()).collect(Collectors.toList());
        List<String> allIds = apps.stream().map(item->item.getId()).collect(Collectors.toList());
        // Parents missing from the filtered result are loaded, and their ancestors in turn, so
        // their children still attach to the tree; "-1" is the root and is never looked up.
        List<String> missPids = allPids.stream().filter(item-> !allIds.contains(item) && !item.equals("-1")).collect(Collectors.toList());
        // Each round loads the parents missing from the last round and then looks for their own
        // missing parents. For example, a filter that matches only C (pid B, whose pid is A, whose
        // pid is "-1") loads B, then A, then finds nothing and stops.
        while(missPids.size() > 0){
            List<ProxyApplication> misApps = this.listByIds(missPids);
            apps.addAll(misApps);
            allIds.addAll(missPids);
            missPids = misApps.stream().map(item->item.getPid()).filter(item-> !allIds.contains(item) && !item.equals("-1")).distinct().collect(Collectors.toList());
        }
        // Type-1 rows take their disable, frequency and xzqlimit from the application token so the
        // tree shows the token's current settings; this costs one token query per application.
        for (ProxyApplication app: apps){
            if(app.getType() == 1){
                LambdaQueryWrapper<ProxyToken> tokenQueryWrapper = Wrappers.lambdaQuery();
                tokenQueryWrapper.eq(ProxyToken::getObjectid, app.getId());
                tokenQueryWrapper.eq(ProxyToken::getType, TokenModel.application.value);
                ProxyToken proxyToken = this.proxyTokenService.getOne(tokenQueryWrapper);
                if(proxyToken!=null){
                    app.setDisable(proxyToken.getDisable());
                    app.setFrequency(proxyToken.getFrequency());
                    app.setXzqlimit(proxyToken.getXzqlimit());
                }
            }
        }
        // Rows whose pid is "-1" become the top level of the returned tree.
        return  BaseTreeUtil.listToTree(apps, treeNodeConfig, "-1");
    }

    /**
     * Returns true when no other row under the same pid has this name; when an id is set, that row
     * is excluded, so an update that keeps its own name passes.
     */
    private boolean checkPrxoyApp(ProxyApplication proxyApplication){
        LambdaQueryWrapper<ProxyApplication> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyApplication::getName,proxyApplication.getName());
        queryWrapper.eq(ProxyApplication::getPid,proxyApplication.getPid());
        if(StrUtil.isNotBlank(proxyApplication.getId())) {
            queryWrapper.ne(ProxyApplication::getId, proxyApplication.getId());
        }
        long iCount = this.count(queryWrapper);
        if(iCount > 0){
           return  false;
        }
        return true;
    }


}
