/*
 * Decides per request whether a Spring MVC call may proceed by trying, in turn, an access_key
 * query parameter, an access_sid header checked by the token service, and an access_token header.
 * An access_token is accepted if Redis already holds it as a key, if the SSO server knows it (when
 * SSO is enabled), or otherwise if the token service maps it to a SysUser. Accepted tokens are
 * cached in Redis under two keys with a TTL of ssoTimeout seconds: the bare token, holding the
 * user id, and "token:"+token, holding the id, the name and the expiry time. A rejection writes a
 * no-login JSON body and returns false.
 */
package com.garralin.ns.sys.interceptor;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.LoginServiceUISImpl;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.util.Oauth2Utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * @Description 登录拦截器
 */
@Data
public class LoginHandlerInterceptorAdapter extends HandlerInterceptorAdapter {

    Logger logger = LoggerFactory.getLogger(this.getClass());
    /**sso服务器地址*/
    @Value("${sso.server.url}")
    private String serverUrl;
    /**sso应用id*/
    @Value("${sso.app.id}")
    private String appId;
    /**token有效期*/
    @Value("${token.expire}")
    private Integer tokenExpire;
    /**是否启用单点*/
    @Value("${sso.enable}")
    private boolean ssoEnable;
    /**session过期时间*/
    @Value("${sso.timeout}")
    private Integer ssoTimeout = 6000;
    /**AWS平台的access_key*/
    @Value("${AWSAccessKey}")
    private String awsAccessKey;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private SysConfigRepository sysConfigDao;
    @Autowired
    private ConstantConfig constantConfig;
    @Autowired
    private LoginServiceUISImpl loginServiceUIS;
    @Autowired
    private TokenServiceImpl tokenService;

    /**
     * The checks run in a fixed order and the first one that decides wins, so a present access_sid
     * settles the request even when an access_token is also sent. When no check decides, the
     * parent result is returned, which is true for HandlerInterceptorAdapter.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        boolean flag = super.preHandle(request, response, handler);
        //1.验证
        // 看访问权限是免验证 还是需要(角色（待定）/用户)身份验证
        String accessToken = request.getHeader("access_token");

        String accessKey = request.getParameter("access_key");
        // The parameter must be non-blank and equal to awsAccessKey, so a blank parameter never
        // matches.
        if (StrUtil.isNotBlank(accessKey) && accessKey.equals(awsAccessKey)) {
            return true;
        }

        String accessSid = request.getHeader("access_sid");
        if (StrUtil.isNotBlank(accessSid)) {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("sid", accessSid);
            // The request passes only when the map entry named by constantConfig.getAWS_VALIDATE()
            // converts to true. An empty map, a missing entry or a value that cannot be converted
            // counts as false.
            Map result = tokenService.checkAwsSessionIdValidity(jsonObject);
            if(ObjectUtil.isNotEmpty(result) && Convert.toBool(result.get(constantConfig.getAWS_VALIDATE()),false)){
                return true;
            }else {
                markLoginResponse(response);
                return false;
            }
        }

        if(StringUtils.isNotBlank(accessToken)) {
            boolean tokenExists = redisTemplate.hasKey(accessToken);
            // The SSO server is queried only for tokens not yet cached. With SSO disabled, or with
            // a cached token, the local branch below runs instead.
            if(ssoEnable && !tokenExists) {
                //需要验证token
                Result<RpcAccessToken> queryResult = queryAccessToken(accessToken, request);
                if(queryResult == null  || queryResult.getData() == null){
                    markLoginResponse(response);
                    return false;
                } else {
                    if(queryResult.getData().isExpired()){
                        // An expired token is exchanged through its refresh token, and the result
                        // of that refresh becomes the answer. No response body is written on
                        // failure.
                        return refreshToken(queryResult.getData().getRefreshToken());
                    } else {
                        return true;
                    }
                }
            } else {
                //本地用户
                String userId = "";
                String userName = "";
                SysUser user = tokenService.querySysUserByToken(accessToken);
                if (!tokenExists && user == null) {
                    markLoginResponse(response);
                    return false;
                }

                if(tokenExists) {
                    String key = "token:" + accessToken;
                    String stringValue = redisTemplate.opsForValue().get(key);
                    if (StrUtil.isNotEmpty(stringValue)) {
                        // setUserCache writes the value as "userId;userName;;expireTime", so the
                        // split gives four parts and index 3 is the expiry in epoch milliseconds.
                        String[] expireArr = stringValue.split(";");
                        userId = expireArr[0];
                        userName = expireArr[1];
                        long currentTime = System.currentTimeMillis();
                        // A non-numeric expiry defaults to now plus 900,000 ms, which is inside
                        // the 30-minute window and so triggers a re-cache.
                        long expireTime = Convert.toLong(expireArr[3], currentTime + 900000L);

                        // 剩余不足30分钟时，重新设置过期时间
                        if(expireTime > currentTime && (expireTime - currentTime) < 1800000L){
                            // Sliding expiry: with, for example, 1,000,000 ms left, both keys are
                            // rewritten with a fresh TTL and a new expiry. A past expiry is left
                            // unchanged.
                            setUserCache(accessToken, userId, userName);
                        }
                    }
                }

                // The user found by the token service is cached, so later requests with this token
                // take the tokenExists path.
                if(!tokenExists&&user != null){
                    setUserCache(accessToken, user.getId(), user.getUsername());
                }
            }

        }else{
            // The method then returns the parent result, so a missing header alone does not reject
            // the request.
            System.out.println("access_token 为空****************************************************************");
        }

        return flag;
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest,
                                HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {

    }

    /**
     * This implementation is empty.
     */
    public void afterConcurrentHandlingStarted(
            HttpServletRequest request,HttpServletResponse response,Object handler) throws Exception {}


    /**
     * Reports not-logged-in with HTTP 200 and a JSON BaseResponse, so clients must read the body
     * to detect the failure. WriteNullStringAsEmpty turns null string fields into "".
     */
    private void markLoginResponse(HttpServletResponse response) throws IOException {
        response.setStatus(HttpStatus.OK.value());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        BaseResponse baseResopnse = new BaseResponse();
        baseResopnse.markNoLogin();
        baseResopnse.setMessage("无效token或token已过期");
        String jsonResult = JSON.toJSONString(baseResopnse, SerializerFeature.WriteNullStringAsEmpty);
        response.getWriter().write(jsonResult);
    }

    private Result<RpcAccessToken> queryAccessToken(String accessToken, HttpServletRequest request){
        // A successful result is cached before it is returned, so the next request with the same
        // token finds it in Redis.
        Result<RpcAccessToken> result = Oauth2Utils.queryAccessToken(serverUrl, accessToken);
        if(result != null && result.isSuccess()) {
            //缓存用户信息
            setUserCacheByRpcToken(result.getData());
        }
        return result;
    }

    private boolean refreshToken(String refreshToken){
        // On success, the token returned in the result is cached, not the one from the request
        // header.
        Result<RpcAccessToken> result = Oauth2Utils.refreshToken(serverUrl, appId, refreshToken);
        if(!result.isSuccess()) {
            logger.error("refreshToken has error, message:{}", result.getMessage());
            return false;
        } else {
            //更新token
            setUserCacheByRpcToken(result.getData());
            return true;
        }
    }

    private void setUserCacheByRpcToken(RpcAccessToken rpcAccessToken){
        String token = rpcAccessToken.getAccessToken();
        String userId = rpcAccessToken.getUser().getId();
        String userName = rpcAccessToken.getUser().getUserName();
        setUserCache(token,userId,userName);
    }

    /**
     * 缓存token与用户信息
     * @param token
     * @param userId
     * @param userName
     */
    private void setUserCache(String token, String userId, String userName){
        String key = "token:" + token;
        long currentTime = System.currentTimeMillis();
        // ssoTimeout is in seconds: with 6000 the expiry is now plus 6,000,000 ms, which matches
        // the 6000-second TTL given to both keys.
        long expireTime = currentTime + (ssoTimeout * 1000L);
        // Nothing is cached for a blank userId, so such a token is checked again on the next
        // request.
        if(StringUtils.isNotBlank(userId)) {
            String expireInfo = userId + ";" + userName + ";;" + expireTime; //userId;userName;;expireTime
            // preHandle tests the bare key with hasKey, while the "token:" key carries the details
            // used for renewal. Both keys share one TTL.
            redisTemplate.opsForValue().set(token, userId, ssoTimeout, TimeUnit.SECONDS);
            redisTemplate.opsForValue().set(key, expireInfo, ssoTimeout, TimeUnit.SECONDS);
        }
    }

}
