/*
 * Guards Spring MVC handler calls with license checks, and holds helpers that cache single sign-on
 * token data in Redis. preHandle runs four LicChecker checks; if any of them throws, it writes a
 * JSON failure body and stops the request, otherwise it reads the SSO switch and hands on to the
 * superclass. In the helper chain, queryAccessToken and refreshToken get an RpcAccessToken from
 * the configured server through Oauth2Utils. On success they pass it to setUserCacheByRpcToken,
 * which pulls out the token, user id and name for setUserCache to store. The two JSON writers
 * build the same response and differ only in the BaseResponse marker and the message.
 */
package com.garralin.ns.sys.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.service.IUISConfigService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.util.Oauth2Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Data
public class ApiPermissionInterceptorAdapter extends HandlerInterceptorAdapter {

    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Receives the two token entries that setUserCache writes.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * This is injected only when the interceptor is a Spring bean; an instance made with new
     * leaves it null, and preHandle would then fail at the SSO lookup.
     */
    @Autowired
    IUISConfigService uisConfigService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        try {
            // The checks run in order and the first to throw skips the rest, so one failing check
            // is enough to reject the request.
            LicChecker.check(LicChecker.EnumModule.modCore.value);
            LicChecker.check(LicChecker.EnumModule.modMIS.value);
            LicChecker.check(LicChecker.EnumModule.modGIS.value);
            LicChecker.check(65034);
        }catch (Exception ex){
            // Any exception from the checks lands here and is handled as a missing license.
            ex.printStackTrace();
            System.out.println("系统未授权,服务不可用");
            markInValidResponse(response);
            // Returning false tells Spring not to invoke the handler, so the body written just
            // above is all the client receives.
            return false;
        }

        boolean ssoEnable = uisConfigService.isUISEnable();
        if (ssoEnable == false) {
            System.out.println("未启用单点登录，无需校验access_token****************************************");
            return super.preHandle(request, response, handler);
        }

        // HandlerInterceptorAdapter's default returns true, which lets the request reach its
        // handler.
        return super.preHandle(request, response, handler);
    }


    /**
     * This is left empty, so nothing runs once the request has completed.
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    /**
     * This matches the async callback of Spring's interceptor contract and does nothing when
     * concurrent handling starts.
     */
    public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

    }


    /**
     * 标识未登录或token已失效
     *
     * @param response
     * @throws IOException
     */
    private void markLoginResponse(HttpServletResponse response) throws IOException {
        // Reports "invalid or expired token" with HTTP 200, so clients must read the BaseResponse
        // marker rather than the status code; the no-cache header stops intermediaries from
        // reusing the reply.
        response.setStatus(HttpStatus.OK.value());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        BaseResponse baseResopnse = new BaseResponse();
        baseResopnse.markNoLogin();
        baseResopnse.setMessage("无效token或token已过期");

        // With WriteNullStringAsEmpty, any null String field in the body is serialized as an empty
        // string instead of null.
        String jsonResult = JSON.toJSONString(baseResopnse, SerializerFeature.WriteNullStringAsEmpty);
        response.getWriter().write(jsonResult);
    }

    /**
     * 标识授权失败
     *
     * @param response
     * @throws IOException
     */
    private void markInValidResponse(HttpServletResponse response) throws IOException {
        // Builds the same response shape as markLoginResponse, still with status 200, but flags it
        // as a failure and carries the not-licensed message.
        response.setStatus(HttpStatus.OK.value());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        BaseResponse baseResopnse = new BaseResponse();
        baseResopnse.markFailure();
        baseResopnse.setMessage("系统未授权，服务不可用");

        String jsonResult = JSON.toJSONString(baseResopnse, SerializerFeature.WriteNullStringAsEmpty);
        response.getWriter().write(jsonResult);
    }


    /**
     * 调用rpc接口，获取AccessToken信息
     * 并将用户信息存入到缓存中。
     *
     * @param accessToken
     * @param request
     * @return
     */
    private Result<RpcAccessToken> queryAccessToken(String accessToken, HttpServletRequest request) {
        String serverUrl = uisConfigService.getUISURL();
        // Asks the configured SSO server to resolve the given access token.
        Result<RpcAccessToken> result = Oauth2Utils.queryAccessToken(serverUrl, accessToken);
        // Only a non-null, successful result is cached; the result is returned unchanged, possibly
        // null or failed, for the caller to inspect.
        if (result != null && result.isSuccess()) {
            setUserCacheByRpcToken(result.getData());
        }
        return result;
    }

    /**
     * 根据refresh_token，重新获取access_token
     *
     * @param refreshToken
     * @return
     */
    private boolean refreshToken(String refreshToken) {
        String serverUrl = uisConfigService.getUISURL();
        String appId = uisConfigService.getAppkey();
        // Exchanges the refresh token, under this application's app key, for a new access token.
        Result<RpcAccessToken> result = Oauth2Utils.refreshToken(serverUrl, appId, refreshToken);
        if (!result.isSuccess()) {
            logger.error("refreshToken has error, message:{}", result.getMessage());
            return false;
        }

        // Caches the newly issued token so that later lookups by it find the user.
        setUserCacheByRpcToken(result.getData());
        return true;
    }

    /**
     * 将用户信息存入缓存
     *
     * @param rpcAccessToken
     */
    private void setUserCacheByRpcToken(RpcAccessToken rpcAccessToken) {
        String token = rpcAccessToken.getAccessToken();

        // A token without a user would throw a NullPointerException here.
        String userId = rpcAccessToken.getUser().getId();
        String userName = rpcAccessToken.getUser().getUserName();
        setUserCache(token, userId, userName);
    }

    /**
     * 将用户信息存入缓存
     *
     * @param token
     * @param userId
     * @param userName
     */
    private void setUserCache(String token, String userId, String userName) {
        String key = "token:" + token;
        // The Integer is unboxed to int, so a null timeout throws here.
        int ssoTimeout = uisConfigService.getTimeout();
        long currentTime = System.currentTimeMillis();
        // Multiplying by 1000L makes the product a long, so a large timeout cannot overflow int;
        // for example, 1800 s at 1,000,000 ms gives 2,800,000.
        long expireTime = currentTime + ssoTimeout * 1000L;
        // A user without an id gets no cache entries at all.
        if (!StringUtils.isEmpty(userId)) {
            // For user u1 named alice and the expiry above, this builds u1;alice;;2800000, with an
            // empty third field.
            String expireInfo = userId + ";" + userName + ";;" + expireTime;
            // Both entries share the same TTL: the bare token maps to the user id, and the
            // "token:" key holds the fuller record.
            redisTemplate.opsForValue().set(token, userId, ssoTimeout, TimeUnit.SECONDS);
            redisTemplate.opsForValue().set(key, expireInfo, ssoTimeout, TimeUnit.SECONDS);
        }
    }

    /**
     * 从header中获取token
     *
     * @param request
     * @return
     */
    private String queryAccessTokenInHeader(HttpServletRequest request) {
        String token = request.getHeader("access_token");
        // StringUtils.isEmpty treats null and "" the same, so an absent or empty underscore header
        // falls back to the hyphenated name; if neither is present, the result is null.
        if (StringUtils.isEmpty(token)) {
            token = request.getHeader("access-token");
        }

        return token;
    }
}
