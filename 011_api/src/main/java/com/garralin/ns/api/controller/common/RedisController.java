/*
 * Exposes a POST endpoint that empties all Redis caches through IRedisService, but only when the
 * access_token header resolves through ITokenService to a user with a non-blank id. In every other
 * case it returns without any effect and without an error, and a successful flush is logged with
 * the username and the current time.
 */
package com.garralin.ns.api.controller.common;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.IRedisService;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/redisController")
public class RedisController {
    private static final Logger log = LoggerFactory.getLogger(RedisController.class);
    @Resource
    private IRedisService iRedisService;
    @Resource
    private ITokenService iTokenService;

    @ApiOperation("刷新所有redis缓存")
    @RequestMapping(value = "/flushAllRedisCache.do", method = {RequestMethod.POST},headers = "Accept=*/*")
    public void flushAllRedisCache(HttpServletRequest request)throws Exception{
        // The token is taken from the request header, not from a request parameter.
        String token= request.getHeader("access_token");
        if (StrUtil.isNotBlank(token)) {
            SysUser sysUser=iTokenService.getUserByToken(token);
            // isNotEmpty rejects a null user before getId is called on it.
            if (ObjectUtil.isNotEmpty(sysUser)&& StrUtil.isNotBlank(sysUser.getId())) {
                iRedisService.flushAllRedisCache();
                log.info("{}在{},清除了所有的redis缓存！",sysUser.getUsername(),DateTime.now());
            }
        }
    }
}
