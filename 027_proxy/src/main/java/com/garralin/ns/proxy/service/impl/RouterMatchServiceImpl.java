/*
 * Resolves a service token and a request path to a backend URL. The token row is read on every
 * call, while its router rows are read once per token and kept in routeCache until clearRouteCache
 * removes them. Each failing step adds a code and message to the RouteMatchObject and returns it
 * early, so callers must check its messages rather than expect an exception.
 */
package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.proxy.dto.RouteMatchObject;
import com.garralin.ns.proxy.mapper.ProxyObjectMapper;
import com.garralin.ns.proxy.mapper.ProxyObjectRouterMapper;
import com.garralin.ns.proxy.mapper.ProxyTokenMapper;
import com.garralin.ns.proxy.service.RouterMatchService;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 路由表匹配：token 的路由中取对外路径(arouter)为请求路径(relPath)最长前缀者，
 * 真实地址为 urlprefix + router + 余下路径；路由按 token 缓存
 */
@Service
public class RouterMatchServiceImpl implements RouterMatchService {

    @Autowired
    private ProxyTokenMapper proxyTokenMapper;
    @Autowired
    private ProxyObjectMapper proxyObjectMapper;
    @Autowired
    private ProxyObjectRouterMapper proxyObjectRouterMapper;

    /**
     * Entries live as long as the bean. An empty route list is cached as well, so routes added for
     * a token are not seen until clearRouteCache is called for that token.
     */
    private final Map<String, List<ProxyObjectRouter>> routeCache = new ConcurrentHashMap<>();

    @Override
    public RouteMatchObject queryRouteMatch(HttpServletRequest request, String servicename) throws Exception {
        Object relPath = request.getAttribute("relPath");
        // A relPath attribute set by an earlier step takes precedence over the servlet path, and
        // no version is passed.
        return queryRouteMatchByServerName(servicename, relPath == null ? request.getServletPath() : relPath.toString(), null);
    }

    @Override
    public RouteMatchObject queryRouteMatchByServerName(String servicename, String path, String version) throws Exception {
        RouteMatchObject match = new RouteMatchObject();
        // A blank servicename is treated like an unknown token and skips the database.
        ProxyToken token = StringUtils.isBlank(servicename) ? null : proxyTokenMapper.selectById(servicename);
        if (token == null) {
            match.addMessage(404, "token不存在");
            return match;
        }
        // The token is set before the disabled check, so a 403 answer still carries it.
        match.setProxyToken(token);
        if (token.getDisable() != null && token.getDisable() == 1) {
            match.addMessage(403, "token已禁用");
            return match;
        }
        List<ProxyObjectRouter> routers = routeCache.computeIfAbsent(servicename, k -> proxyObjectRouterMapper.selectList(
                Wrappers.<ProxyObjectRouter>lambdaQuery().eq(ProxyObjectRouter::getToken, k)));
        // Uses a plain string prefix test in which the longest arouter wins. With routes "/api"
        // and "/api/v1", the path "/api/v1/users" picks "/api/v1"; a router with a null arouter
        // never matches.
        ProxyObjectRouter router = routers.stream()
                .filter(r -> r.getArouter() != null && path.startsWith(r.getArouter()))
                .max(Comparator.comparingInt(r -> r.getArouter().length())).orElse(null);
        if (router == null) {
            match.addMessage(404, "未匹配到路由");
            return match;
        }
        ProxyObject object = proxyObjectMapper.selectById(router.getObjectid());
        if (object == null) {
            match.addMessage(404, "代理对象不存在");
            return match;
        }
        match.setProxyObjectRouter(router);
        match.setProxyObject(object);
        match.setRouteId(router.getId());
        match.setServiceId(object.getServiceid());
        match.setServiceType(object.getServicetype());
        // Replaces the matched prefix with urlprefix plus router and keeps the rest of the path.
        // For example, urlprefix "U", router "/real", arouter "/api/v1" and path "/api/v1/users"
        // give "U/real/users".
        match.setUrl(router.getUrlprefix() + router.getRouter() + path.substring(router.getArouter().length()));
        // Times are in epoch seconds: a missing create time gives 0 and a missing expire time
        // gives -1.
        match.setCreateSecond(object.getCreatetime() == null ? 0 : object.getCreatetime().getTime() / 1000);
        match.setExpireSecond(object.getExpiretime() == null ? -1 : object.getExpiretime().getTime() / 1000);
        // An expired object still returns a fully filled match; only the added 403 message marks
        // it as expired.
        if (object.getExpiretime() != null && object.getExpiretime().before(new Date())) {
            match.addMessage(403, "授权已过期");
        }
        return match;
    }

    @Override
    public void clearRouteCache(String servicename) {
        routeCache.remove(servicename);
    }
}
