/*
 * Manages proxy authorization records, each binding an access token to one service, plus the
 * router rows that list the URL paths that record may reach. saveOneProxyObject checks the token
 * and the service, inserts or updates the record, and then rebuilds its routers through
 * addProxyObjectRouter, getRouter and findExists. updateProxyRoute repeats the router rebuild for
 * every record of a changed service, deletes routers whose paths no longer exist, and clears the
 * cached "proxy:<token>" entry. The query methods page records by filter or by owner, and the
 * delete, toggle and limit methods act on comma-separated id lists. Several methods also handle
 * AuthorizeToken records, falling back to them when an id matches no ProxyObject.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.proxy.config.ApplicationYmlConfig;
import com.garralin.ns.proxy.constant.enums.TokenModel;
import com.garralin.ns.proxy.dto.ProxyObjectLimit;
import com.garralin.ns.proxy.entity.AuthorizeToken;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.proxy.entity.SimpleZyfxObject;
import com.garralin.ns.proxy.entity.SimpleZyfxServiceset;
import com.garralin.ns.proxy.entity.SimpleZyfxServicesetApi;
import com.garralin.ns.proxy.mapper.AuthorizeTokenMapper;
import com.garralin.ns.proxy.mapper.ProxyObjectMapper;
import com.garralin.ns.proxy.service.ProxyObjectRouterService;
import com.garralin.ns.proxy.service.ProxyObjectService;
import com.garralin.ns.proxy.service.ProxyTokenService;
import com.garralin.ns.proxy.service.RedisTemplateService;
import com.garralin.ns.proxy.service.SimpleZyfxObjectService;
import com.garralin.ns.proxy.service.SimpleZyfxServicesetApiService;
import com.garralin.ns.proxy.service.SimpleZyfxServicesetService;
import com.garralin.ns.sys.support.query.MPJQueryMapperUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProxyObjectServiceImpl extends MPJBaseServiceImpl<ProxyObjectMapper, ProxyObject>
        implements ProxyObjectService{

    @Resource
    SimpleZyfxObjectService simpleZyfxObjectService;

    @Resource
    SimpleZyfxServicesetService simpleZyfxServicesetService;

    @Resource
    ProxyTokenService proxyTokenService;

    @Resource
    ProxyObjectRouterService proxyObjectRouterService;

    @Resource
    ApplicationYmlConfig applicationYmlConfig;

    /**
     * Accesses the separate AuthorizeToken records, whose ids are accepted by the same id
     * parameters as proxy records in saveLimitParams, queryProxyURL2 and batchDeleteProxyObject.
     */
    @Resource
    AuthorizeTokenMapper authorizeTokenMapper;

    /**
     * Used only to drop the per-token cache key after a service's routes are rebuilt.
     */
    @Autowired
    RedisTemplateService redisTemplateService;

    @Autowired
    private SimpleZyfxServicesetApiService simpleZyfxServicesetApiService;

    /**
     * Order matters: the token and the bound service are both checked before anything is written.
     * The record is then saved so it has an id, and only then are routers written against that id.
     */
    @Override
    public void saveOneProxyObject(int authWay, ProxyObject proxyObject) throws BizException {
        TokenModel tokenModel = TokenModel.User;
        String token = proxyObject.getToken();
        //根据开头判断谁的token
        if(token.startsWith(TokenModel.application.tag))
            tokenModel = TokenModel.application;

        // The token string is the ProxyToken primary key. A missing token, or one with disable ==
        // 1, is rejected.
        ProxyToken proxyToken = proxyTokenService.getById(token);
        if(proxyToken==null || proxyToken.getDisable()==1)
            throw new BizException("无效token");

        //查询出来绑定的资源对象
        SimpleZyfxObject simpleZyfxObject = simpleZyfxObjectService.getById(proxyObject.getServiceid());
        if(simpleZyfxObject==null){
            throw new BizException("绑定的资源对象不存在或已删除");
        }

        // Looks for an earlier record with the same token and service. If one exists, its id is
        // reused, so granting the same service twice updates that record instead of adding a
        // duplicate.
        LambdaQueryWrapper<ProxyObject> queryWrapper = Wrappers.<ProxyObject>lambdaQuery();
        queryWrapper.eq(ProxyObject::getToken,proxyObject.getToken());
        queryWrapper.eq(ProxyObject::getServiceid,proxyObject.getServiceid());
        // " limit 1" keeps getOne from ever receiving more than one row.
        queryWrapper.last(" limit 1");
        ProxyObject proxyObjectOld = this.getOne(queryWrapper);
        if(proxyObjectOld!=null) proxyObject.setId(proxyObjectOld.getId());

        // These values are always overwritten from the arguments and lookups, so whatever the
        // caller put in authway, servicetype, authtype or servicename is replaced. For example,
        // authtype comes from the token, not from the caller.
        proxyObject.setAuthway(authWay);
        proxyObject.setServicetype(simpleZyfxObject.getGs());
        proxyObject.setAuthtype(proxyToken.getType());
        proxyObject.setServicename(simpleZyfxObject.getName());

        // The serviceset is fetched with the same serviceid as the object. Both must exist, and
        // the check comes before saveOrUpdate so no record is written when either is missing.
        SimpleZyfxServiceset simpleZyfxServiceset = simpleZyfxServicesetService.getById(proxyObject.getServiceid());
        if(simpleZyfxServiceset==null){
            throw new BizException("绑定的资源对象不存在或已删除");
        }

        // For a new record, the router call below uses the id that saveOrUpdate assigns on insert.
        this.saveOrUpdate(proxyObject);
        //更新代理对象路由
        addProxyObjectRouter(proxyObject.getId(), proxyObject.getServicetype(), simpleZyfxServiceset, proxyObject.getToken());

    }

    /**
     * Returns without changes when either the service object or its serviceset is missing.
     * Otherwise it first copies the new URL onto AuthorizeToken rows, then rebuilds routers for
     * every proxy record bound to this service.
     */
    @Override
    public void updateProxyRoute(String serviceId) throws BizException {
        SimpleZyfxObject simpleZyfxObject = simpleZyfxObjectService.getById(serviceId);
        if(simpleZyfxObject==null){
            return;
        }
        SimpleZyfxServiceset simpleZyfxServiceset = simpleZyfxServicesetService.getById(serviceId);
        if(simpleZyfxServiceset==null){
            return;
        }
        updateOldProxy(simpleZyfxServiceset);
        LambdaQueryWrapper<ProxyObject> queryWrapper = Wrappers.<ProxyObject>lambdaQuery();
        queryWrapper.eq(ProxyObject::getServiceid,serviceId);
        List<ProxyObject> proxyObjects = this.list(queryWrapper);
        if(proxyObjects==null || proxyObjects.size()==0){
        }else {
            for(ProxyObject proxyObject:proxyObjects){
                proxyObject.setServicetype(simpleZyfxObject.getGs());
                // Records the ids of the routers this object has before the rebuild, as strings so
                // they can be compared with the ids returned below.
                List<String> rid = proxyObjectRouterService
                        .listObjs(Wrappers.lambdaQuery(ProxyObjectRouter.class)
                                .eq(ProxyObjectRouter::getObjectid,proxyObject.getId())
                                .select(ProxyObjectRouter::getId)
                        ,Object::toString);
                // Routers whose path still exists keep their old id, so those ids reappear in
                // nids. Example: old routers A for /a and B for /b; the service now has /a and /c,
                // so nids holds A and a new id for /c, and rid shrinks to [B], which is deleted.
                List<String> nids = addProxyObjectRouter(proxyObject.getId(),proxyObject.getServicetype(),simpleZyfxServiceset,proxyObject.getToken());
                rid.removeIf(nids::contains);
                if(!rid.isEmpty()){
                    proxyObjectRouterService.removeBatchByIds(rid);
                }
                // The cached entry for this token is removed so later lookups do not use the old
                // routes.
                String key = "proxy:" + proxyObject.getToken();
                redisTemplateService.deleteKey(key);
            }
            // Writes the refreshed servicetype of all records in one batch after the router work.
            this.updateBatchById(proxyObjects);
        }
    }

    /**
     * The filter and sort strings are turned into a wrapper by MPJQueryMapperUtil. The left join
     * on the service object, aliased "u", exposes its current name as serviceNewname. page and
     * size go straight into a MyBatis-Plus Page, where page counts from 1.
     */
    @Override
    public IPage<ProxyObject> queryByFilter(String filterParam, String sortParam, String serviceName, int page, int size) throws Exception {
        MPJQueryMapperUtil<ProxyObject> qmu = new MPJQueryMapperUtil();
        MPJLambdaWrapper<ProxyObject> queryWrapper = qmu.queryMapper(filterParam,sortParam,ProxyObject.class);
        queryWrapper.selectAll(ProxyObject.class);
        queryWrapper.selectAs("u",SimpleZyfxObject::getName, ProxyObject::getServiceNewname);
        queryWrapper.leftJoin(SimpleZyfxObject.class, "u",SimpleZyfxObject::getId, ProxyObject::getServiceid);
        // A blank serviceName adds no name condition. Otherwise the match is a SQL LIKE on the
        // joined service name.
        if(StrUtil.isNotBlank(serviceName)){
            queryWrapper.like(SimpleZyfxObject::getName,serviceName);
        }
        Page<ProxyObject> pageT = new Page(page,size);
        IPage<ProxyObject> pageResults = this.page(pageT,queryWrapper);
        return pageResults;
    }

    @Override
    public IPage<ProxyObject> queryProxyObjectByObject(String objectId, int objectType, String filterParam, String sortParam, String serviceName, int page, int size) throws Exception {
        // Only objectType 1 (user token) and 2 (application token) are accepted, and objectId must
        // not be blank.
        boolean flag = objectType==1 || objectType==2;
        if(!flag || StrUtil.isBlank(objectId))
            throw new BizException("不支持的对象类型");
        TokenModel tokenModel = TokenModel.User;
        if(objectType==2)
            tokenModel = TokenModel.application;
        //objectId对应的token是否存在
        String token = proxyTokenService.fetchToken(objectId,null,tokenModel,false);
        if(StringUtils.isEmpty(token))
            return new Page<ProxyObject>();
        //token作为查询条件
        if(filterParam==null) filterParam = "";
        // Narrows the caller's filter to this token by appending one more ";"-separated condition.
        // A null filter becomes ";Q_token_S_EQ=<token>".
        filterParam = filterParam + ";Q_token_S_EQ=" + token;

        return queryByFilter(filterParam,sortParam,serviceName,page,size);
    }

    /**
     * Unlike queryProxyObjectByObject, this loads the full match list through a custom mapper
     * query and pages it in memory, passing sortParam nowhere.
     */
    @Override
    public IPage<ProxyObject> queryAllProxyObjectByObject(String objectId, int objectType, String filterParam, String sortParam, String serviceName, int page, int size) throws Exception {
        boolean flag = objectType==1 || objectType==2;
        if(!flag || StrUtil.isBlank(objectId))
            throw new BizException("不支持的对象类型");
        TokenModel tokenModel = TokenModel.User;
        if(objectType==2)
            tokenModel = TokenModel.application;
        //objectId对应的token是否存在
        String token = proxyTokenService.fetchToken(objectId,null,tokenModel,false);
        if(StringUtils.isEmpty(token))
            return new Page<ProxyObject>();

        Page<ProxyObject> proxyObjectPage = new Page<>(page,size);
        List<ProxyObject> proxyObjectList = baseMapper.queryAllProxyObjectByObject(token,objectId,serviceName,filterParam);
        proxyObjectPage.setTotal(proxyObjectList.size());
        // Page count is total divided by size, rounded up. Example: 23 rows with size 10 give 3
        // pages.
        proxyObjectPage.setPages((long)Math.ceil((double)proxyObjectList.size()/size));
        // Both ends are clamped to the list size. Page 3 of size 10 over 23 rows slices [20,23),
        // giving 3 rows. Page 5 slices [23,23), giving an empty list instead of an exception.
        int fromIndex = Math.min((page-1)*size, proxyObjectList.size());
        proxyObjectPage.setRecords(proxyObjectList.subList(fromIndex,page*size>proxyObjectList.size()?proxyObjectList.size():page*size));
        return proxyObjectPage;
    }

    /**
     * 批量授权--添加代理对象
     * @param objectId
     * @param objectName
     * @param objectType
     * @param authWay
     * @param serviceIds
     * @param proxyObjectLimit
     */
    @Override
    public void batchAddProxyObject(String objectId, String objectName, int objectType, int authWay, String serviceIds, ProxyObjectLimit proxyObjectLimit) throws BizException {
        boolean flag = objectType==1 || objectType==2;
        if(!flag || StrUtil.isBlank(objectId))
            throw new BizException("不支持的对象类型");
        TokenModel tokenModel = TokenModel.User;
        if(objectType==2)
            tokenModel = TokenModel.application;
        //获取objectId对应的token，不存在则创建
        String token = proxyTokenService.fetchToken(objectId,objectName,tokenModel,true);

        //添加代理对象
        String[] serviceIdArr = serviceIds.split(",");
        for(String serviceId : serviceIdArr){
            ProxyObject proxyObject = new ProxyObject();
            proxyObject.setAuthway(authWay);
            // saveOneProxyObject replaces this with the token's own type.
            proxyObject.setAuthtype(objectType);
            proxyObject.setToken(token);
            proxyObject.setServiceid(serviceId);
            // The same limit values are copied onto every record in the batch.
            proxyObject.setIpscope(proxyObjectLimit.getIpScope());
            proxyObject.setExpiretime(proxyObjectLimit.getExpiretime());
            proxyObject.setFrequency(proxyObjectLimit.getFrequency());
            proxyObject.setXzqlimit(proxyObjectLimit.getXzqlimit());
            proxyObject.setExtension(proxyObjectLimit.getExtension());

            this.saveOneProxyObject(authWay,proxyObject);

        }
    }

    /**
     * Routers are removed by objectid before the record itself.
     */
    @Override
    public void deleteProxyObject(String id) {
        //查询删除路由
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.<ProxyObjectRouter>lambdaQuery();
        queryWrapper.eq(ProxyObjectRouter::getObjectid,id);
        proxyObjectRouterService.remove(queryWrapper);
        this.removeById(id);
    }

    /**
     * A blank list is ignored. The ids are applied to routers, proxy records and AuthorizeToken
     * records, so any id in the list is deleted from whichever of these holds it.
     */
    @Override
    public void batchDeleteProxyObject(String ids) {
        if(StrUtil.isBlank(ids))
            return;
        List<String> idList = Arrays.asList(ids.split(","));
        //查询删除路由
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.<ProxyObjectRouter>lambdaQuery();
        queryWrapper.in(ProxyObjectRouter::getObjectid,idList);
        proxyObjectRouterService.remove(queryWrapper);
        this.removeBatchByIds(idList);
        authorizeTokenMapper.deleteBatchIds(idList);
    }

    @Override
    public void toggleProxyObjectEnable(String ids, boolean enable) {
        if(StrUtil.isBlank(ids))
            return;
        List<String> idList = Arrays.asList(ids.split(","));

        // Status 1 marks enabled and 2 disabled. All listed ids are changed by a single update
        // statement.
        int status = enable?1:2;
        LambdaUpdateWrapper<ProxyObject> updateWrapper = Wrappers.<ProxyObject>lambdaUpdate();
        updateWrapper.set(ProxyObject::getStatus,status);
        updateWrapper.in(ProxyObject::getId,idList);
        this.update(updateWrapper);
    }

    /**
     * For each id, a matching proxy record gets the expire time, IP scope, frequency and
     * extension. Otherwise the AuthorizeToken with that id gets the expire time as indate, plus
     * the IP scope and frequency.
     */
    @Override
    public void saveLimitParams(String ids, ProxyObjectLimit proxyObjectLimit) {
        if(StrUtil.isBlank(ids))
            return;
        List<String> idList = Arrays.asList(ids.split(","));
        for(String id:idList){
            ProxyObject proxyObject = this.getById(id);
            if(proxyObject!=null){
                proxyObject.setExpiretime(proxyObjectLimit.getExpiretime());
                proxyObject.setIpscope(proxyObjectLimit.getIpScope());
                proxyObject.setFrequency(proxyObjectLimit.getFrequency());
                proxyObject.setExtension(proxyObjectLimit.getExtension());
                this.updateById(proxyObject);
            }else {
                AuthorizeToken authorizeToken = authorizeTokenMapper.selectById(id);
                authorizeToken.setIndate(proxyObjectLimit.getExpiretime());
                authorizeToken.setIpScope(proxyObjectLimit.getIpScope());
                authorizeToken.setFrequency(proxyObjectLimit.getFrequency());
                authorizeTokenMapper.updateById(authorizeToken);
            }
        }
    }

    /**
     * Joins the configured proxy base, the path of the service URL and the token as the gk
     * parameter. Example: a service URL with path /a/b and query x=1 gives
     * <proxyUrl>/a/b?gk=<token>, so the original query is dropped.
     */
    @Override
    public String queryProxyURL(String id) {
        ProxyObject proxyObject = this.getById(id);
        SimpleZyfxServiceset simpleZyfxServiceset = simpleZyfxServicesetService.getById(proxyObject.getServiceid());
        String orgUrl = simpleZyfxServiceset.getUrl();
        URL netURL = URLUtil.url(orgUrl);
        String relPath = netURL.getPath();
        //拼接
        String proxyURL = String.format("%s%s?gk=%s",applicationYmlConfig.getProxyUrl(),relPath,proxyObject.getToken());
        return proxyURL;
    }

    /**
     * Like queryProxyURL, but the caller supplies the base, and a non-empty virtual URL on the
     * serviceset replaces the real path. Ids with no proxy record resolve through AuthorizeToken,
     * whose relative URL is appended as is, without a gk parameter.
     */
    @Override
    public String queryProxyURL2(String proxyUrl, String id) {
        ProxyObject proxyObject = this.getById(id);
        String proxyURL = null;
        if(proxyObject!=null){
            SimpleZyfxServiceset simpleZyfxServiceset = simpleZyfxServicesetService.getById(proxyObject.getServiceid());
            String orgUrl = simpleZyfxServiceset.getUrl();
            URL netURL = URLUtil.url(orgUrl);
            String relPath = StringUtils.isEmpty(simpleZyfxServiceset.getVirtualUrl())?netURL.getPath():simpleZyfxServiceset.getVirtualUrl();
            //拼接
            proxyURL = String.format("%s%s?gk=%s",proxyUrl,relPath,proxyObject.getToken());
        }else {
            AuthorizeToken authorizeToken = authorizeTokenMapper.selectById(id);
            proxyURL = String.format("%s%s",proxyUrl,authorizeToken.getRelativeUrl());
        }

        return proxyURL;
    }

    /**
     * Builds the router for the serviceset's main URL first, then one per API URL whose path is
     * not already listed, so on duplicates the main URL or the earlier API wins. Every router uses
     * the main URL's protocol, host and port as prefix. It returns the ids of all routers saved,
     * reused or new.
     */
    private List<String> addProxyObjectRouter(String objectId, String serviceType, SimpleZyfxServiceset simpleZyfxServiceset, String token) throws BizException {
        List<SimpleZyfxServicesetApi> apiList = simpleZyfxServicesetApiService.queryByOid(simpleZyfxServiceset.getId());
        List<ProxyObjectRouter> proxyObjectRouters = new ArrayList<>();
        String resoureURL = simpleZyfxServiceset.getUrl();
        URL netURL = URLUtil.url(resoureURL);
        int port = netURL.getPort()==-1?netURL.getDefaultPort():netURL.getPort();
        String urlprefix = String.format("%s://%s:%s",netURL.getProtocol(),netURL.getHost(),port);
        ProxyObjectRouter router = getRouter(objectId,token,urlprefix,resoureURL,simpleZyfxServiceset.getVirtualUrl());
        proxyObjectRouters.add(router);
        if(!apiList.isEmpty()) {
            for(SimpleZyfxServicesetApi api:apiList){
                ProxyObjectRouter objectRouter = getRouter(objectId,token,urlprefix,api.getUrl(),api.getVirtualUrl());
                // Duplicates are decided by the real path only, not by the virtual path or the
                // query.
                boolean match = proxyObjectRouters.stream().anyMatch(a -> a.getRouter().equals(objectRouter.getRouter()));
                if(!match)
                    proxyObjectRouters.add(objectRouter);
            }
        }
        // Routers carrying an id from findExists are updated; the others are inserted and receive
        // ids, which the returned list relies on.
        proxyObjectRouterService.saveOrUpdateBatch(proxyObjectRouters);
        return proxyObjectRouters.stream().map(m -> m.getId()).collect(Collectors.toList());
    }

    /**
     * Splits the URL into path and query. The path is the matching key in router, arouter holds
     * the virtual path when one is set and the path otherwise, and params keeps the raw query, or
     * null when there is none. Example: ".../q?f=json" with no virtual path gives router "/q",
     * arouter "/q", params "f=json".
     */
    private ProxyObjectRouter getRouter(String objectId, String token, String urlprefix, String url, String virtualPath){
        URL netURL = URLUtil.url(url);
        String path = netURL.getPath();
        String query = netURL.getQuery();
        ProxyObjectRouter proxyObjectRouter = new ProxyObjectRouter();
        proxyObjectRouter.setObjectid(objectId);
        proxyObjectRouter.setToken(token);
        //http://ip:port
        proxyObjectRouter.setUrlprefix(urlprefix);
        //setRouter 路径
        proxyObjectRouter.setRouter(path);
        proxyObjectRouter.setArouter(StringUtils.isBlank(virtualPath)?path:virtualPath);
        //参数
        proxyObjectRouter.setParams(query);
        // Reusing the id of a router with the same object and path turns the later batch save into
        // an update, which is how updateProxyRoute tells kept routers from stale ones.
        ProxyObjectRouter oldRoute = findExists(objectId, path);
        if(oldRoute!=null)
            proxyObjectRouter.setId(oldRoute.getId());
        return proxyObjectRouter;
    }

    /**
     * Matches on the exact stored path. " limit 1" keeps getOne to a single row when duplicates
     * exist.
     */
    private ProxyObjectRouter findExists(String objectId,String vecURL){
        LambdaQueryWrapper<ProxyObjectRouter> queryWrapper = Wrappers.<ProxyObjectRouter>lambdaQuery();
        queryWrapper.eq(ProxyObjectRouter::getObjectid,objectId);
        queryWrapper.eq(ProxyObjectRouter::getRouter,vecURL);
        queryWrapper.last(" limit 1");
        return proxyObjectRouterService.getOne(queryWrapper);
    }


    private List<String> getVectorTilePath(String path, String styleId) throws BizException {
        String serviceName = null;
        List<String> vecUrls = new ArrayList<>();
        if(path.matches("/mapserver/all/\\w+/getMap") || path.matches("/mapserver/vmap/\\w+/getMap")
                || path.matches("/mapserver/data/\\w+/getData") || path.matches("/mapserver/label/\\w+/getImg")
                || path.matches("/mapserver/label/\\w+/getData")){
            int indexPosEnd = path.lastIndexOf("/");
            int indexPos = path.lastIndexOf("/", indexPosEnd - 1);
            serviceName = path.substring(indexPos + 1, indexPosEnd);
        } else if (path.matches("/mapserver/vmap/WMTS/1.0/\\w+") || path.matches("/mapserver/vmap/WMS/1.0/\\w+")
                || path.matches("/mapserver/label/WMTS/1.0/\\w+") || path.matches("/mapserver/label/WMS/1.0/\\w+")
        ){
            int indexPos = path.lastIndexOf("/");
            serviceName = path.substring(indexPos + 1);
        }
        if(StrUtil.isBlank(serviceName))
            throw new BizException("获取服务地址失败");

        vecUrls.add(String.format("/mapserver/all/%s/getMap",serviceName));
        vecUrls.add(String.format("/mapserver/vmap/%s/getMap",serviceName));
        vecUrls.add(String.format("/mapserver/data/%s/getData",serviceName));
        vecUrls.add(String.format("/mapserver/label/%s/getImg",serviceName));
        vecUrls.add(String.format("/mapserver/label/%s/getData",serviceName));
        vecUrls.add("/mapserver/vmap/WMTS/1.0/"+serviceName+(styleId!=null?"/"+styleId:""));
        vecUrls.add("/mapserver/vmap/WMS/1.0/"+serviceName+(styleId!=null?"/"+styleId:""));
        vecUrls.add("/mapserver/label/WMTS/1.0/"+serviceName+(styleId!=null?"/"+styleId:""));
        vecUrls.add("/mapserver/label/WMS/1.0/"+serviceName+(styleId!=null?"/"+styleId:""));
        vecUrls.add(String.format("/mapserver/styleInfo/%s",serviceName));

        vecUrls.add(String.format("/mapserver/%s",serviceName));
        vecUrls.add(String.format("/mapserver/control/setControl"));
        vecUrls.add(String.format("/mapserver/serverInfo/%s",serviceName));

        return vecUrls;
    }


    //同步授权记录中的资源地址
    private void updateOldProxy(SimpleZyfxServiceset serviceset){
        // Selects every AuthorizeToken whose resourceId equals the serviceset id and overwrites
        // its url with the serviceset's current URL, one update per row. No rows means nothing is
        // written.
        List<AuthorizeToken> tokens = authorizeTokenMapper.selectList(Wrappers.lambdaQuery(AuthorizeToken.class)
                .eq(AuthorizeToken::getResourceId, serviceset.getId()));
        if(!tokens.isEmpty()){
            for(AuthorizeToken token: tokens){
                token.setUrl(serviceset.getUrl());
                authorizeTokenMapper.updateById(token);
            }
        }
    }
}
