/*
 * Manages proxy bindings, each of which links an access token to a published resource service,
 * together with the router rows that map the service's URL paths for that binding. Saving a
 * binding checks the token and the resource, then upserts the ProxyObject keyed on token and
 * service id. addProxyObjectRouter then builds one router per distinct path through getRouter and
 * findExists, which reuse the id of an existing row with the same binding and path. When a service
 * changes, updateProxyRoute rebuilds the routers of every binding, deletes stale rows and evicts
 * the per-token Redis entry. Lookups and URL builders try the new bindings first and fall back to
 * legacy AuthorizeToken records that share the same id space.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.monitor.mapper.AuthorizeTokenMapper;
import com.garralin.ns.monitor.mapper.ProxyObjectMapper;
import com.garralin.ns.monitor.service.ProxyObjectRouterService;
import com.garralin.ns.monitor.service.ProxyObjectService;
import com.garralin.ns.monitor.service.ProxyTokenService;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.garralin.ns.sys.utils.ProxyUtil;
import com.garralin.ns.sys.utils.RedisUtil;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;
import com.garralin.ns.zyfx.mapper.ZyfxObjectMapper;
import com.garralin.ns.zyfx.service.ZyfxServicesetApiService;
import com.garralin.ns.zyfx.service.ZyfxServicesetService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProxyObjectServiceImpl extends MPJBaseServiceImpl<ProxyObjectMapper, ProxyObject> implements ProxyObjectService {
    private static final Logger log = LoggerFactory.getLogger(ProxyObjectServiceImpl.class);

    @Resource
    ZyfxObjectMapper zyfxObjectMapper;

    @Resource
    ZyfxServicesetService zyfxServicesetService;

    @Resource
    ProxyTokenService proxyTokenService;

    @Resource
    ProxyObjectRouterService proxyObjectRouterService;

    @Resource
    AuthorizeTokenMapper authorizeTokenMapper;

    /**
     * Used only to delete the "proxy:" + token cache entry after routes are rebuilt.
     */
    @Resource
    RedisUtil redisUtil;

    /**
     * Supplies the API definitions of a service set, by service-set id or by API ids.
     */
    @Autowired
    private ZyfxServicesetApiService simpleZyfxServicesetApiService;

    /**
     * Gives the id of the logged-in system user for the per-user URL lookup.
     */
    @Autowired
    private ITokenService tokenService;

    /**
     * Called directly and once per service id from batchAddProxyObject. The token on proxyObject
     * must be non-null, and the token and service must both exist before anything is written.
     */
    @Override
    public void saveOneProxyObject(int authWay, ProxyObject proxyObject) throws BizException {
        TokenModel tokenModel = TokenModel.User;
        String token = proxyObject.getToken();
        if (token.startsWith(TokenModel.application.tag)){
            tokenModel = TokenModel.application;
        }
        ProxyToken proxyToken = proxyTokenService.getById(token);
        // A token with disable equal to 1 is rejected the same way as a missing one.
        if(proxyToken == null || proxyToken.getDisable() == 1){
            throw new BizException("无效token");
        }
        //获取服务对象
        ZyfxObject zyfxObject = zyfxObjectMapper.selectById(proxyObject.getServiceid());
        if(zyfxObject == null){
            throw new BizException("绑定的资源对象不存在或已删除");
        }
        // Looks up an earlier binding of the same token and service so that saveOrUpdate updates
        // it instead of inserting a duplicate pair.
        LambdaQueryWrapper<ProxyObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyObject::getToken,proxyObject.getToken());
        queryWrapper.eq(ProxyObject::getServiceid,proxyObject.getServiceid());
        // The raw limit keeps getOne from failing if duplicate pairs already exist.
        queryWrapper.last(" limit 1");
        ProxyObject proxyObjectOld = getOne(queryWrapper);
        if(proxyObjectOld != null){
            proxyObject.setId(proxyObjectOld.getId());
        }
        // Service type, auth type and service name always come from the stored token and resource,
        // so caller-supplied values for these fields are overwritten.
        proxyObject.setAuthway(authWay);
        proxyObject.setServicetype(zyfxObject.getGs());
        proxyObject.setAuthtype(proxyToken.getType());
        proxyObject.setServicename(zyfxObject.getName());
        //构造数据保存
        saveOrUpdate(proxyObject);

        // The service set is read with the service object's id, so both share one key. When there
        // is no service set, the binding is saved without routers.
        ZyfxServiceset zyfxServiceset = zyfxServicesetService.getById(proxyObject.getServiceid());
        //保存路由
        if(zyfxServiceset != null){
            addProxyObjectRouter(proxyObject.getId(), proxyObject.getServicetype(), zyfxServiceset, proxyObject.getToken());
        }
    }

    /**
     * Re-derives routes after a service definition changes. It returns silently when the service
     * object or its service set is missing.
     */
    @Override
    public void updateProxyRoute(String serviceId) throws BizException {
        ZyfxObject zyfxObject = zyfxObjectMapper.selectById(serviceId);
        if(zyfxObject == null){
            return ;
        }
        ZyfxServiceset zyfxServiceset = zyfxServicesetService.getById(serviceId);
        if(zyfxServiceset == null){
            return ;
        }
        // Legacy records are refreshed first, even when no new-style binding exists for the
        // service.
        updateOldProxy(zyfxServiceset);
        LambdaQueryWrapper<ProxyObject> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyObject::getServiceid,serviceId);
        List<ProxyObject> proxyObjects = this.list(queryWrapper);
        if(proxyObjects == null || proxyObjects.size() == 0){
            return ;
        }
        for(ProxyObject proxyObject : proxyObjects){
            proxyObject.setServicetype(zyfxObject.getGs());
            // Ids are turned into strings so they compare equal to the string ids returned by
            // addProxyObjectRouter.
            List<String> rid = proxyObjectRouterService.listObjs(Wrappers.lambdaQuery(ProxyObjectRouter.class)
                    .eq(ProxyObjectRouter::getObjectid, proxyObject.getId())
                    .select(ProxyObjectRouter::getId), id -> id.toString());
            List<String> nids = addProxyObjectRouter(proxyObject.getId(),proxyObject.getServicetype(),zyfxServiceset,proxyObject.getToken());
            // Old ids that are reused by path survive, and the rest are deleted. Example: rows
            // A(/a) and B(/b) with a service now exposing /a and /c give new ids {A, C}, so only B
            // is removed.
            rid.removeIf(nids::contains);
            if (!rid.isEmpty()) {
                proxyObjectRouterService.removeBatchByIds(rid);
            }
            
            // 清除Redis缓存
            String key = "proxy:" + proxyObject.getToken();
            // Dropping the cached entry for this token makes the next proxied request load the
            // rebuilt routes.
            redisUtil.del(key);
        }
        // Persists the refreshed service type of every binding in one batch after all routers are
        // rebuilt.
        updateBatchById(proxyObjects);
    }

    /**
     * The filter and sort strings are parsed by MPJQueryMapperUtil into a join wrapper. The joined
     * service name is exposed as serviceNewname. The left join keeps bindings whose service row is
     * gone, but a serviceName filter then drops them, because like never matches a null name.
     */
    @Override
    public IPage<ProxyObject> queryByFilter(String filterParam, String sortParam, String serviceName, int page, int size) throws Exception {
        MPJQueryMapperUtil<ProxyObject> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<ProxyObject> queryWrapper = qmu.queryMapper(filterParam, sortParam, ProxyObject.class);
        queryWrapper.selectAll(ProxyObject.class);
        queryWrapper.selectAs("u", ZyfxObject::getName, ProxyObject::getServiceNewname);
        queryWrapper.leftJoin(ZyfxObject.class, "u", ZyfxObject::getId, ProxyObject::getServiceid);
        if(StrUtil.isNotBlank(serviceName)){
            queryWrapper.like(ZyfxObject::getName,serviceName);
        }
        // Page numbers are 1-based, as MyBatis-Plus Page expects.
        Page<ProxyObject> pageT = new Page<>(page,size);
        IPage<ProxyObject> pageResults = this.page(pageT, queryWrapper);
        return pageResults;
    }

    /**
     * Object type 1 means a user and 2 means an application. Any other value, or a blank object
     * id, is rejected.
     */
    @Override
    public IPage<ProxyObject> queryProxyObjectByObject(String objectId, int objectType, String filterParam, String sortParam, String serviceName, int page, int size) throws Exception {
        boolean flag = (objectType == 1 || objectType == 2);
        if(!flag || StrUtil.isBlank(objectId)){
            throw new BizException("不支持的对象类型");
        }
        TokenModel tokenModel = TokenModel.User;
        if(objectType == 2){
            tokenModel = TokenModel.application;
        }
        String token = proxyTokenService.fetchToken(objectId, null, tokenModel, false);
        // With no token for the object there can be no bindings, so an empty page is returned
        // without querying.
        if(StringUtils.isEmpty(token)){
            IPage<ProxyObject> pageResults = new Page<>();
            return pageResults;
        }else {
            if (filterParam == null) filterParam = "";
            // Adds a token equality clause with the ";" separator. Example: "Q_status_S_EQ=1"
            // becomes "Q_status_S_EQ=1;Q_token_S_EQ=<token>", which reuses queryByFilter's
            // parsing.
            filterParam += (";Q_token_S_EQ=" + token);
            return queryByFilter(filterParam, sortParam, serviceName, page, size);
        }
    }

    /**
     * @Title:queryAllProxyObjectByObject
     * @Description:  查询所有的资源对象
     * @Param: [objectId, objectType, filterParam, sortParam, serviceName, page, size]
     * @return: com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.monitor.entity.ProxyObject>
     */
    @Override
    public IPage<ProxyObject> queryAllProxyObjectByObject(String objectId, int objectType, String filterParam, String sortParam, String serviceName, int page, int size) throws Exception {
        boolean flag = (objectType == 1 || objectType == 2);
        if(!flag || StrUtil.isBlank(objectId)){
            throw new BizException("不支持的对象类型");
        }
        TokenModel tokenModel = TokenModel.User;
        if(objectType == 2){
            tokenModel = TokenModel.application;
        }
        String token = proxyTokenService.fetchToken(objectId, null, tokenModel, false);
        if(StringUtils.isEmpty(token)){
            return new Page<>();
        }
        Page<ProxyObject> proxyObjectPage = new Page<>(page, size);
        List<ProxyObject> proxyObjectList = this.baseMapper.queryAllProxyObjectByObject(token, objectId, serviceName, filterParam);
        proxyObjectPage.setTotal(proxyObjectList.size());
        // Example: 23 rows and size 10 give 3 pages. Page 3 takes subList(20, 23). Page 4 clamps
        // both ends to 23 and returns an empty list.
        proxyObjectPage.setPages((long) Math.ceil((double) proxyObjectList.size()/size));
        proxyObjectPage.setRecords(proxyObjectList.subList(Math.min((page-1) * size, proxyObjectList.size()), page*size>proxyObjectList.size()?proxyObjectList.size():page*size));
        return proxyObjectPage;
    }

    /**
     * Shares one token across all listed services. The dynamic-token flag in the limits overrides
     * the user or application model.
     */
    @Override
    public void batchAddProxyObject(String objectId, String objectName, int objectType, int authWay, String serviceIds,ProxyObjectLimit proxyObjectLimit) throws BizException {
        boolean flag = (objectType == 1 || objectType == 2);
        if(!flag || StrUtil.isBlank(objectId)){
            throw new BizException("不支持的对象类型");
        }
        TokenModel tokenModel = TokenModel.User;
        if(objectType == 2){
            tokenModel = TokenModel.application;
        }
        if (proxyObjectLimit != null && proxyObjectLimit.getUseDynamicToken() != null && proxyObjectLimit.getUseDynamicToken()) {
            tokenModel = TokenModel.dynamicToken;
        }
        String token = proxyTokenService.fetchToken(objectId, objectName, tokenModel, true);
        // serviceIds is a comma-separated list. Each entry goes through saveOneProxyObject, so an
        // entry already bound to this token is updated rather than duplicated.
        String[] serviceIdArr = serviceIds.split(",");
        //对于每一个资源进行保存
        for(String serviceId : serviceIdArr){
            ProxyObject proxyObject = new ProxyObject();
            proxyObject.setAuthway(authWay);
            // This auth type is later replaced by the token's own type inside saveOneProxyObject.
            proxyObject.setAuthtype(objectType);
            proxyObject.setToken(token);
            proxyObject.setServiceid(serviceId);
            // Limit fields are copied only when limits were supplied; otherwise the new binding
            // carries none.
            if(proxyObjectLimit != null){
                proxyObject.setIpscope(proxyObjectLimit.getIpScope());
                proxyObject.setExpiretime(proxyObjectLimit.getExpiretime());
                proxyObject.setFrequency(proxyObjectLimit.getFrequency());
                proxyObject.setXzqlimit(proxyObjectLimit.getXzqlimit());
                proxyObject.setExtension(proxyObjectLimit.getExtension());
            }
            this.saveOneProxyObject(authWay, proxyObject);
        }
    }

    /**
     * Router rows are deleted before their binding so none is left pointing at a removed object
     * id.
     */
    @Override
    public void deleteProxyObject(String id) {
        //删除绑定
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyObjectRouter::getObjectid,id);
        proxyObjectRouterService.remove(queryWrapper);
        removeById(id);
    }

    /**
     * The same id list is applied to new bindings and to legacy AuthorizeToken rows, so a mix of
     * both kinds can be deleted in one call. Blank input does nothing.
     */
    @Override
    public void batchDeleteProxyObject(String ids) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.in(ProxyObjectRouter::getObjectid, idList);
        proxyObjectRouterService.remove(queryWrapper);
        this.removeBatchByIds(idList);
        authorizeTokenMapper.deleteBatchIds(idList);
    }

    /**
     * @Title:toggleProxyObjectEnable
     * @Description:  启用或禁用
     * @Param: [ids, enable]
     * @return: void
     */
    @Override
    public void toggleProxyObjectEnable(String ids, boolean enable) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        int status = enable ? 1 : 2;
        LambdaUpdateWrapper<ProxyObject> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ProxyObject::getStatus,status);
        updateWrapper.in(ProxyObject::getId,idList);
        this.update(updateWrapper);
    }

    /**
     * @Title:saveLimitParams
     * @Description:  保存限制参数
     * @Param: [ids, proxyObjectLimit]
     * @return: void
     */
    @Override
    public void saveLimitParams(String ids, ProxyObjectLimit proxyObjectLimit) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
            //配置为原服务进行修改
            ProxyObject proxyObject = getById(id);
            if(proxyObject != null){
                proxyObject.setExpiretime(proxyObjectLimit.getExpiretime());
                proxyObject.setIpscope(proxyObjectLimit.getIpScope());
                proxyObject.setFrequency(proxyObjectLimit.getFrequency());
                proxyObject.setExtension(proxyObjectLimit.getExtension());
                proxyObject.setXzqlimit(proxyObjectLimit.getXzqlimit());
                proxyObject.setRefererscope(proxyObjectLimit.getRefererScope());

                updateById(proxyObject);


                // 更新路由参数
                List<String> apiIds = proxyObjectLimit.getApiIds();
                if(apiIds != null){
                    updateApiRouters(proxyObject,apiIds);
                }
                
                // 清除路由缓存
                if (StrUtil.isNotBlank(proxyObject.getToken())) {
                    // A cache-clearing failure is only logged, so the database update already made
                    // for this id stands and the loop continues.
                    try {
                        ProxyUtil.clearRouteCache(proxyObject.getToken());
                        log.info("成功清除服务token {} 的路由缓存", proxyObject.getToken());
                    } catch (Exception e) {
                        log.error("清除路由缓存失败，token: {}", proxyObject.getToken(), e);
                    }
                }
            }else {
                //不是新版配置时按旧版本授权进行修改
                AuthorizeToken authorizeToken = authorizeTokenMapper.selectById(id);
                if(authorizeToken == null){
                    continue;
                }
                // Legacy records carry only expiry, IP scope and frequency, so the other limit
                // fields are not applied to them.
                authorizeToken.setIndate(proxyObjectLimit.getExpiretime());
                authorizeToken.setIpScope(proxyObjectLimit.getIpScope());
                authorizeToken.setFrequency(proxyObjectLimit.getFrequency());
                authorizeTokenMapper.updateById(authorizeToken);
                
                // 清除路由缓存
                if (StrUtil.isNotBlank(authorizeToken.getToken())) {
                    try {
                        ProxyUtil.clearRouteCache(authorizeToken.getToken());
                        log.info("成功清除旧版本服务token {} 的路由缓存", authorizeToken.getToken());
                    } catch (Exception e) {
                        log.error("清除路由缓存失败，token: {}", authorizeToken.getToken(), e);
                    }
                }
            }
        }
    }

    /**
     * @Title:updateApiRouters
     * @Description:  更新路由
     * @Param: [proxyObject, apiIds]
     * @return: void
     */
    private void updateApiRouters(ProxyObject proxyObject,List<String> apiIds){
        ZyfxServiceset zyfxServiceset = zyfxServicesetService.getById(proxyObject.getServiceid());
        if(zyfxServiceset == null){
            return;
        }
        String mainPath = URLUtil.url(zyfxServiceset.getUrl()).getPath();
        if(apiIds.isEmpty()){
            proxyObjectRouterService.remove(Wrappers.lambdaQuery(ProxyObjectRouter.class)
                    .eq(ProxyObjectRouter::getObjectid, proxyObject.getId())
                    .ne(ProxyObjectRouter::getRouter, mainPath)
            );
            return;
        }
        List<ZyfxServicesetApi> apiList = simpleZyfxServicesetApiService.listByIds(apiIds);
        // API ids that match no rows leave the existing routers as they are.
        if(apiList == null || apiList.isEmpty()){
            return;
        }
        URL netURL = URLUtil.url(zyfxServiceset.getUrl());
        int port = netURL.getPort() == -1 ? netURL.getDefaultPort() : netURL.getPort();
        String urlprefix = String.format("%s://%s:%s", netURL.getProtocol(), netURL.getHost(), port);
        List<ProxyObjectRouter> routers = new ArrayList<>();
        for(ZyfxServicesetApi api: apiList){
            ProxyObjectRouter router = getRouter(proxyObject.getId(), proxyObject.getToken(), urlprefix, api.getUrl(),api.getVirtualUrl());
            // APIs that resolve to the same path produce one router; the first one wins.
            boolean match = routers.stream().anyMatch(r -> r.getRouter().equals(router.getRouter()));
            if(!match){
                routers.add(router);
            }
        }
        // The listed APIs are saved or updated. Routers for APIs that are not listed are removed,
        // except the one for the main service path.
        proxyObjectRouterService.saveOrUpdateBatch(routers);
        // After saveOrUpdateBatch, new rows have their generated ids, so the keep list covers both
        // inserted and updated routers.
        List<String> keepIds = routers.stream().map(ProxyObjectRouter::getId).collect(Collectors.toList());
        proxyObjectRouterService.remove(Wrappers.lambdaQuery(ProxyObjectRouter.class)
                .eq(ProxyObjectRouter::getObjectid, proxyObject.getId())
                .ne(ProxyObjectRouter::getRouter, mainPath)
                .notIn(ProxyObjectRouter::getId, keepIds)
        );
    }



    /**
     * @Title:queryProxyURLByServiceId
     * @Description:  根据服务获取
     * @Param: [proxyUrl, serviceId]
     * @return: java.lang.String
     */
    @Override
    public String queryProxyURLByServiceId(String proxyUrl, String serviceId) throws Exception {
        String userid = tokenService.queryCurrentSysUserId();
        MPJQueryMapperUtil<ProxyObject> qmu = new MPJQueryMapperUtil<>();
        String filterParam = "Q_serviceid_S_EQ="+serviceId;
        MPJLambdaWrapper<ProxyObject> queryWrapper = qmu.queryMapper(filterParam, "", ProxyObject.class);
        queryWrapper.selectAll(ProxyObject.class);
        // Joins each binding to its token row and keeps the tokens owned by the current user. When
        // several match, the first binding is used.
        queryWrapper.leftJoin(ProxyToken.class, ProxyToken::getId ,ProxyObject::getToken);
        queryWrapper.eq(ProxyToken::getObjectid, userid);
        List<ProxyObject> list = list(queryWrapper);
        String proxyURL = null;
        //获取走代理的服务地址
        if (list != null && list.size() > 0) {
            ProxyObject proxyObject = list.get(0);
            if(proxyObject != null && StringUtils.isNotEmpty(proxyObject.getToken())){
                ZyfxServiceset zyfxServiceset = zyfxServicesetService.getById(serviceId);
                String orgUrl = zyfxServiceset.getUrl();
                URL netURL = URLUtil.url(orgUrl);
                String relPath;
                // A non-empty virtual URL replaces the real path in the published address.
                if(StringUtils.isEmpty(zyfxServiceset.getVirtualUrl())){
                    relPath = netURL.getPath();
                }else{
                    relPath = zyfxServiceset.getVirtualUrl();
                }
                String prefix = proxyObject.getToken().substring(0, 3);
                //固定token或者应用token
                if("TU-".equals(prefix) || "TA-".equals(prefix) || "TT-".equals(prefix) || "TP-".equals(prefix)){
                    proxyURL = String.format("%s%s?gk=%s", proxyUrl, relPath, proxyObject.getToken());
                } else {
                    ProxyToken proxyToken = proxyTokenService.getById(proxyObject.getToken());
                    // For other tokens, the token row's key and secret are appended after "&&"
                    // separators instead of a gk query parameter.
                    proxyURL = String.format("%s%s&&%s&&%s", proxyUrl, relPath, proxyToken.getTokenKey(), proxyToken.getTokenSecret());
                }
                return proxyURL;
            }
        }
        //获取走旧版本实现的路由地址
        MPJQueryMapperUtil<AuthorizeToken> authorizeQmu = new MPJQueryMapperUtil<>();
        // Fallback: finds a legacy record for this service authorized to this user and appends its
        // stored relative URL.
        String authorizeFilterParam = "Q_resourceId_S_EQ="+ serviceId + ";Q_authorizerId_S_EQ="+ userid;
        MPJLambdaWrapper<AuthorizeToken> authorizeQueryWrapper = authorizeQmu.queryMapper(authorizeFilterParam, "", AuthorizeToken.class);
        List<AuthorizeToken> authorizeTokens = authorizeTokenMapper.selectList(authorizeQueryWrapper);
        if (authorizeTokens != null && authorizeTokens.size() > 0) {
            AuthorizeToken authorizeToken = authorizeTokens.get(0);
            proxyURL = String.format("%s%s", proxyUrl, authorizeToken.getRelativeUrl());
        }
        return proxyURL;
    }

    /**
     * Same URL rules as queryProxyURLByServiceId, but keyed by a binding id or a legacy record id
     * instead of the current user. A binding with an empty token yields null.
     */
    @Override
    public String queryProxyURL2(String proxyUrl, String id) {
        ProxyObject proxyObject = getById(id);
        String proxyURL = null;
        if(proxyObject != null){
            ZyfxServiceset zyfxServiceset = zyfxServicesetService.getById(proxyObject.getServiceid());
            String orgUrl = zyfxServiceset.getUrl();
            URL netURL = URLUtil.url(orgUrl);
            String relPath;
            if(StringUtils.isEmpty(zyfxServiceset.getVirtualUrl())){
                relPath = netURL.getPath();
            }else{
                relPath = zyfxServiceset.getVirtualUrl();
            }

            if(StringUtils.isNotEmpty(proxyObject.getToken())){
                String prefix = proxyObject.getToken().substring(0, 3);

                //固定token或者应用token
                if("TU-".equals(prefix) || "TA-".equals(prefix) ||"TT-".equals(prefix) ||"TP-".equals(prefix) ){
                    proxyURL = String.format("%s%s?gk=%s", proxyUrl, relPath, proxyObject.getToken());
                }else {
                    ProxyToken proxyToken = proxyTokenService.getById(proxyObject.getToken());
                    proxyURL = String.format("%s%s&&%s&&%s", proxyUrl, relPath, proxyToken.getTokenKey(), proxyToken.getTokenSecret());
                }
            }
        }else{
            AuthorizeToken authorizeToken = authorizeTokenMapper.selectById(id);
            proxyURL = String.format("%s%s", proxyUrl, authorizeToken.getRelativeUrl());
        }
        return proxyURL;
    }

    /**
     * @Title:addProxyObjectRouter
     * @Description: 增加对象路由
     * @Param: [objectId, serviceType, zyfxServiceset, token]
     * @return: java.util.List<java.lang.String>
     */
    private List<String> addProxyObjectRouter(String objectId, String serviceType, ZyfxServiceset zyfxServiceset, String token) throws BizException {
        List<ZyfxServicesetApi> apiList = simpleZyfxServicesetApiService.getListByObjectId(zyfxServiceset.getId());
        List<ProxyObjectRouter> proxyObjectRouters = new ArrayList<>();
        String resoureURL = zyfxServiceset.getUrl();
        URL netURL = URLUtil.url(resoureURL);
        // Missing ports fall back to the scheme default, as in updateApiRouters, so prefixes built
        // by both methods match.
        int port = netURL.getPort() == -1 ? netURL.getDefaultPort() : netURL.getPort();
        String urlprefix = String.format("%s://%s:%s", netURL.getProtocol(), netURL.getHost(), port);
        ProxyObjectRouter router = getRouter(objectId, token, urlprefix, resoureURL, zyfxServiceset.getVirtualUrl());
        proxyObjectRouters.add(router);
        if (!apiList.isEmpty()){
            for(ZyfxServicesetApi api: apiList){
                ProxyObjectRouter objectRouter = getRouter(objectId, token, urlprefix, api.getUrl(),api.getVirtualUrl());
                boolean match = proxyObjectRouters.stream().anyMatch(a -> a.getRouter().equals(objectRouter.getRouter()));
                if(!match){
                    proxyObjectRouters.add(objectRouter);
                }
            }
        }
        // Rows that got an id from findExists are updated and the rest are inserted.
        proxyObjectRouterService.saveOrUpdateBatch(proxyObjectRouters);
        return proxyObjectRouters.stream().map(m -> m.getId()).collect(Collectors.toList());
    }

    private ProxyObjectRouter getRouter(String objectId, String token, String urlprefix,String url,String virtualPath) {
        URL netURL = URLUtil.url(url);
        String path = netURL.getPath();
        String query = netURL.getQuery();
        ProxyObjectRouter proxyObjectRouter = new ProxyObjectRouter();
        proxyObjectRouter.setObjectid(objectId);
        proxyObjectRouter.setToken(token);
        proxyObjectRouter.setUrlprefix(urlprefix);
        proxyObjectRouter.setRouter(path);
        proxyObjectRouter.setArouter(StringUtils.isBlank(virtualPath) ? path : virtualPath);
        proxyObjectRouter.setParams(query);

        // Matching on binding id and real path makes repeated rebuilds update the same row instead
        // of adding copies.
        ProxyObjectRouter oldRoute = findExists(objectId,path);
        if(oldRoute != null){
            proxyObjectRouter.setId(oldRoute.getId());
        }
        return proxyObjectRouter;
    }

    /**
     * Finds a router by binding id and real path. The limit lets getOne return the first row even
     * when duplicates exist.
     */
    private ProxyObjectRouter findExists(String objectId, String vecURL) {
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyObjectRouter::getObjectid, objectId);
        queryWrapper.eq(ProxyObjectRouter::getRouter, vecURL);
        queryWrapper.last(" limit 1");
        return proxyObjectRouterService.getOne(queryWrapper);
    }

    /**
     * @Title:getVectorTilePath
     * @Description: 获取矢量切片路径
     * @Param: [path, styleId]
     * @return: java.util.List<java.lang.String>
     */
    private List<String> getVectorTilePath(String path, String styleId) throws BizException {
        String serviceName = null;
        List<String> vecUrls = new ArrayList<>();
        if (path.matches("/mapserver/all/\\w+/getMap") ||
                path.matches("/mapserver/vmap/\\w+/getMap") ||
                path.matches("/mapserver/data/\\w+/getData")
                || path.matches("/mapserver/label/\\w+/getImg") ||
                path.matches("/mapserver/label/\\w+/getData")){
            // For the getMap, getData and getImg forms the name is the second-to-last segment.
            // Example: /mapserver/all/roads/getMap gives roads.
            int indexPosEnd = path.lastIndexOf("/");
            int indexPos = path.lastIndexOf("/", indexPosEnd - 1);
            serviceName = path.substring(indexPos + 1, indexPosEnd);
        }else if(path.matches("/mapserver/vmap/WMTS/1.0/\\w+") || path.matches("/mapserver/vmap/WMS/1.0/\\w+") ||
                path.matches("/mapserver/label/WMTS/1.0/\\w+") || path.matches("/mapserver/label/WMS/1.0/\\w+")){
            // For the WMTS and WMS forms the name is the last segment. Example:
            // /mapserver/vmap/WMTS/1.0/roads gives roads.
            int indexPos = path.lastIndexOf("/");
            serviceName = path.substring(indexPos + 1);
        }
        if(StrUtil.isBlank(serviceName)){
            throw new BizException("获取服务地址失败");
        }
        vecUrls.add(String.format("/mapserver/all/%s/getMap", serviceName));
        vecUrls.add(String.format("/mapserver/vmap/%s/getMap", serviceName));
        vecUrls.add(String.format("/mapserver/data/%s/getData", serviceName));
        vecUrls.add(String.format("/mapserver/label/%s/getImg", serviceName));
        vecUrls.add(String.format("/mapserver/label/%s/getData", serviceName));
        // Only the four WMTS and WMS paths take the style id as an extra trailing segment, and
        // only when it is non-null.
        vecUrls.add("/mapserver/vmap/WMTS/1.0/" + serviceName + (styleId != null ? "/"+styleId : ""));
        vecUrls.add("/mapserver/vmap/WMS/1.0/" + serviceName + (styleId != null ? "/"+styleId : ""));
        vecUrls.add("/mapserver/label/WMTS/1.0/" + serviceName + (styleId != null ? "/"+styleId : ""));
        vecUrls.add("/mapserver/label/WMS/1.0/" + serviceName + (styleId != null ? "/"+styleId : ""));
        vecUrls.add(String.format("/mapserver/styleInfo/%s", serviceName));
        vecUrls.add(String.format("/mapserver/%s", serviceName));
        vecUrls.add(String.format("/mapserver/control/setControl"));
        vecUrls.add(String.format("/mapserver/serverInfo/%s", serviceName));
        return vecUrls;
    }


    /**
     * @Description: 更新旧版本授权数据的服务地址
     * @Param: [serviceset]
     * @return: void
     */
    private void updateOldProxy(ZyfxServiceset serviceset) {
        List<AuthorizeToken> tokens = authorizeTokenMapper.selectList(Wrappers.lambdaQuery(AuthorizeToken.class)
                .eq(AuthorizeToken::getResourceId, serviceset.getId())
        );
        if(tokens.isEmpty()){
            return;
        }
        for (AuthorizeToken token : tokens) {
            token.setUrl(serviceset.getUrl());
            authorizeTokenMapper.updateById(token);
        }
    }

    /**
     * 查询需要导出的数据
     *
     * @param objectId
     * @param objectType
     * @param filterParam
     * @param sortParam
     * @param serviceName
     * @return 导出的代理对象列表
     */
    @Override
    public List<ProxyObject> queryExportData(String objectId, int objectType, String filterParam, String sortParam, String serviceName) throws Exception {
        boolean flag = (objectType == 1 || objectType == 2);
        if(!flag || StrUtil.isBlank(objectId)){
            throw new BizException("不支持的对象类型");
        }
        TokenModel tokenModel = TokenModel.User;
        if(objectType == 2){
            tokenModel = TokenModel.application;
        }
        String token = proxyTokenService.fetchToken(objectId, null, tokenModel, false);
        if(StringUtils.isEmpty(token)){
            return new ArrayList<>();
        }
        List<ProxyObject> proxyObjectList = this.baseMapper.queryAllProxyObjectByObject(token, objectId, serviceName, filterParam);
        return proxyObjectList;
    }

    /**
     * The id is a binding id. The result maps "routers" to that binding's router rows and "apis"
     * to every API of its service, so both can be compared.
     */
    @Override
    public Map<String, List> queryAllProxyRouterApis(String objectId) throws Exception {
        ProxyObject proxyObject = getById(objectId);
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyObjectRouter::getObjectid, objectId);
        List<ProxyObjectRouter> routers = proxyObjectRouterService.list(queryWrapper);
        List<ZyfxServicesetApi> apiList = simpleZyfxServicesetApiService.getListByObjectId(proxyObject.getServiceid());
        Map<String,List> data=new HashMap<>();
        data.put("routers",routers);
        data.put("apis",apiList);
        return data;
    }

}
