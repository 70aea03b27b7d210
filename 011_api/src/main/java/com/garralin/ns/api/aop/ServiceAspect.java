/*
 * Rewrites the URLs of the map catalog layers returned by
 * OneMapCatalogItemService.queryOneMapCatalogLayer so that clients reach them through a proxy
 * server, but only when the system setting proxyServer-enable holds the string true. For each
 * layer with a URL, the advice stores a Redis entry under a fresh random key. The entry holds the
 * caller's user data, the real URL, the configured referer and the service type. The layer URL is
 * then replaced by a proxy URL that carries that key as the gk query parameter. Each Redis entry
 * expires after 60 minutes.
 */
package com.garralin.ns.api.aop;

import cn.hutool.core.lang.UUID;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.monitor.constants.enums.ServerProxyType;
import com.garralin.ns.monitor.constants.enums.ServiceType;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.impl.system.SysConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * service 方法切面
 */

@Aspect
@Component
public class ServiceAspect {
    @Autowired
    private SysConfigService sysConfigService;
    /**
     * Spring injects a request-scoped proxy here, so each advice call reads the headers of the
     * HTTP request currently being served.
     */
    @Resource
    private HttpServletRequest request;
    @Autowired
    private RedisTemplate redisTemplate;
    @Resource
    private ITokenService tokenService;

    // 在返回之后拦截方法并对数据进行处理
    @AfterReturning(returning = "data", pointcut = "execution(* com.garralin.ns.onemap.service.catalognew.OneMapCatalogItemService.queryOneMapCatalogLayer(..))")
    public List<OneMapCatalogLayer> queryOneMapCatalogLayer(JoinPoint joinPoint, List<OneMapCatalogLayer> data) throws Exception {
        // Both settings are read again on every intercepted call, so changes to the system
        // configuration take effect without a restart.
        SysConfig proxyConfig = sysConfigService.findOne("proxyServer-enable");
        SysConfig proxyUrl = sysConfigService.findOne("proxyServer-url");

        List<OneMapCatalogLayer> result = new ArrayList<>();
        // result refers to the same list as data, so the layer objects are changed in place and
        // the caller of the intercepted method sees the rewritten URLs.
        result = data;
        if (proxyConfig != null && "true".equals(proxyConfig.getValue())) {
            // The user data is looked up once per call and shared by every layer's Redis entry.
            String userId = userInfo();
            for (OneMapCatalogLayer layer : result) {
                if (StringUtils.isNotEmpty(layer.getUrl())) {
                    // The type argument is always ServiceType.MAP.values from this caller, so
                    // creatProxyUrl takes its path-preserving branch.
                    layer.setUrl(getProxyUrl(layer.getServicetype(), layer.getUrl(), ServiceType.MAP.values, proxyUrl.getValue(), userId));
                }
            }
        }

        return result;
    }

    /**
     * 获取服务代理地址
     *
     * @param serverType 服务类型
     * @param url        服务地址
     * @param type       代理类型
     * @param proxyUrl   代理地址
     * @param userId     用户信息
     * @return 代理后的服务地址
     */
    private String getProxyUrl(Object serverType, String url, Integer type, String proxyUrl, String userId) throws Exception {
        SysConfig referer = sysConfigService.findOne("proxyServer-referer");
        HashMap map = new HashMap<>();
        UUID uuid = UUID.fastUUID();
        // gk combines a fixed prefix with a random UUID, so each layer of each call gets its own
        // key.
        String gk = ServerProxyType.PROXY_MODEL.text + uuid.toString();
        map.put("userId", userId);
        map.put("url", url);
        map.put("referer", referer.getValue());
        map.put("type", type);
        // The entry is written under "proxyModel:" + gk with a 60-minute expiry, before the
        // empty-URL check below.
        redisTemplate.boundValueOps("proxyModel:" + gk).set(map, 60, TimeUnit.MINUTES);
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        return creatProxyUrl(url, gk, proxyUrl, type);
    }

    private String creatProxyUrl(String url, String gk, String proxyUrl, Integer type) {
        if (type.intValue() == ServiceType.MAP.values) {
            int index = url.indexOf("/", url.indexOf("/") + 2);
            String relative = url.substring(index);
            url = proxyUrl + relative;
            // An existing query string means gk has to be joined with & rather than ?, for example
            // /a/b?x=1 becomes /a/b?x=1&gk=...
            Integer indexOf = url.indexOf("?");//判断url中是否携带?
            if (indexOf < 0) {
                url = url + "?gk=" + gk;
            } else {
                url = url + "&gk=" + gk;
            }

        } else {
            // Non-map types drop the original path entirely, and the proxy endpoint is identified
            // only by gk.
            url = proxyUrl + "/proxyModel?gk=" + gk;
        }
        return url;
    }

    /**
     * 获取登录用户信息
     */
    private String userInfo() throws Exception {
        String token = request.getHeader("access_token");
        if (StringUtils.isNotEmpty(token)) {
            // The raw header value itself is the Redis key, and whatever is stored there is
            // serialized to JSON as the user data.
            Object info = redisTemplate.boundValueOps(token).get();
            return JSON.toJSONString(info);
        }
        return "";
    }
}
