/*
 * Exposes three POST endpoints that pass their request parameters to BlacklistService or
 * RouterProxyService. Each wraps the outcome through result into a map with success and, on
 * failure, message. No endpoint returns the service's own return value.
 */
package com.garralin.ns.proxy.controller;

import com.garralin.ns.proxy.service.BlacklistService;
import com.garralin.ns.proxy.service.RouterProxyService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 主服务（ProxyUtil）调用的代理管理接口：IP 黑名单加入/移除、清除路由缓存；返回 success/message
 */
@RestController
public class ProxyManageController {

    @Autowired
    private BlacklistService blacklistService;

    @Autowired
    private RouterProxyService routerProxyService;

    @PostMapping("/api/blacklist/add")
    public Map<String, Object> addToBlacklist(@RequestParam String ip, @RequestParam(required = false) Long expireSeconds,
                                              @RequestParam(required = false) String reason,
                                              @RequestParam(required = false) Boolean isAddDB) {
        // A missing expireSeconds reaches the service as a null Duration; otherwise it is
        // converted as seconds, so 3600 becomes one hour. reason and isAddDB are passed through
        // even when null.
        return result(() -> blacklistService.addToBlacklist(ip,
                expireSeconds == null ? null : Duration.ofSeconds(expireSeconds), reason, isAddDB));
    }

    @PostMapping("/api/blacklist/remove")
    public Map<String, Object> removeFromBlacklist(@RequestParam String ip,
                                                   @RequestParam(required = false) Boolean isRemoveDB) {
        return result(() -> blacklistService.removeFromBlacklist(ip, isRemoveDB));
    }

    @PostMapping("/clearRouteCache")
    public Map<String, Object> clearRouteCache(@RequestParam String token) {
        return result(() -> routerProxyService.clearRouteCache(token));
    }

    /**
     * Runnable cannot throw checked exceptions, so only unchecked ones are caught and reported;
     * Errors still propagate.
     */
    private Map<String, Object> result(Runnable action) {
        Map<String, Object> map = new HashMap<>();
        try {
            action.run();
            map.put("success", true);
        } catch (Exception e) {
            map.put("success", false);
            map.put("message", e.getMessage());
        }
        return map;
    }
}
