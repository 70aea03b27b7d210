/*
 * Calls the login interceptor's preHandle directly with mock requests, after seeding Redis with
 * the two records it reads. The first maps the token to a user id; the second, under "token:" +
 * token, is a ';'-separated record whose fourth field is the expiry in epoch milliseconds. A
 * request passes when preHandle returns true and is refused when it throws TokenInvalidException.
 * Tokens are random UUIDs with 60-second Redis lifetimes; the single-sign-on test first clears the
 * fixed keys for user 1.
 */
package com.garralin.ns.sys.interceptor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.ns.api.NsApiApplication;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.sys.dto.MyLoginResponseDTO;
import com.garralin.ns.sys.service.ITokenService;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 登录拦截器：已登记的 token 放行，未知 token 以 TokenInvalidException 拒绝；AWS 单点登录所给的 token 放行
 */
@SpringBootTest(classes = NsApiApplication.class)
class LoginHandlerInterceptorAdapterTest {

    @Autowired
    private LoginHandlerInterceptorAdapter interceptor;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private ITokenService tokenService;

    @Test
    void validTokenPassesBadTokenIsRefused() throws Exception {
        String token = UUID.randomUUID().toString();
        // Maps the token to user id "1".
        redisTemplate.opsForValue().set(token, "1", 60, TimeUnit.SECONDS);
        // The expiry is an hour ahead, although the Redis entry itself lives only 60 seconds.
        redisTemplate.opsForValue().set("token:" + token, "1;admin;;" + (System.currentTimeMillis() + 3600000L), 60, TimeUnit.SECONDS);
        MockHttpServletRequest valid = new MockHttpServletRequest();
        valid.addHeader("access_token", token);
        assertTrue(interceptor.preHandle(valid, new MockHttpServletResponse(), null));

        MockHttpServletRequest bad = new MockHttpServletRequest();
        // The prefix produces a key that is absent from Redis.
        bad.addHeader("access_token", "bad-" + token);
        assertThrows(TokenInvalidException.class, () -> interceptor.preHandle(bad, new MockHttpServletResponse(), null));
        // 不是 AWS 平台 access_key 的参数不代替 token
        bad.setParameter("access_key", "any");
        // The same request, now also carrying the parameter, must still be refused.
        assertThrows(TokenInvalidException.class, () -> interceptor.preHandle(bad, new MockHttpServletResponse(), null));
    }

    @Test
    void awsSsoLoginTokenPassesTheUserIdIsNoToken() throws Exception {
        // Clears any records stored under id 1, so that using the user id as a token cannot
        // succeed through a leftover key.
        redisTemplate.delete(Arrays.asList("1", "token:1"));
        // AWS 平台替身的用户 1
        MyLoginResponseDTO login = tokenService.getMyLoginResponseDTOByAwsUid(new JSONObject(), Map.of("uid", "1"));
        MockHttpServletRequest valid = new MockHttpServletRequest();
        valid.addHeader("access_token", login.getToken());
        // The token issued by the single-sign-on login must be accepted.
        assertTrue(interceptor.preHandle(valid, new MockHttpServletResponse(), null));
        MockHttpServletRequest byUserId = new MockHttpServletRequest();
        byUserId.addHeader("access_token", login.getUserId());
        // Using the user id itself as the token must be refused, so only the issued token works.
        assertThrows(TokenInvalidException.class, () -> interceptor.preHandle(byUserId, new MockHttpServletResponse(), null));
    }

    @Test
    void tokenWithoutExpiryRecordPasses() throws Exception {
        String token = UUID.randomUUID().toString();
        // Only the token → user id record exists; without a "token:" record the request still
        // passes.
        redisTemplate.opsForValue().set(token, "1", 60, TimeUnit.SECONDS);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("access_token", token);
        assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), null));
    }

    @Test
    void tokenNearExpiryIsRenewedForTheSessionTimeout() throws Exception {
        String token = UUID.randomUUID().toString();
        redisTemplate.opsForValue().set(token, "1", 60, TimeUnit.SECONDS);
        // The expiry is only ten minutes ahead, so this request should trigger renewal.
        redisTemplate.opsForValue().set("token:" + token, "1;admin;;" + (System.currentTimeMillis() + 600000L), 60, TimeUnit.SECONDS);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("access_token", token);
        assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), null));
        // sso.timeout 秒后过期，与 Redis 的过期时间一致
        long expireTime = Long.parseLong(redisTemplate.opsForValue().get("token:" + token).split(";")[3]);
        long ttl = redisTemplate.getExpire("token:" + token, TimeUnit.MILLISECONDS);
        // The renewed expiry minus now must match the Redis TTL within one minute.
        assertTrue(Math.abs(expireTime - System.currentTimeMillis() - ttl) < 60000L);
    }
}
