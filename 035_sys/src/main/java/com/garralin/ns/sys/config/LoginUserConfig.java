/*
 * Resolves the logged-in user for an HTTP request. It reads the access token from a header, checks
 * the user-service circuit breaker, looks the user up through the token service, and then builds a
 * LoginUserInfo. That object holds role ids, the client address, the user agent and tenant data
 * taken from headers. The tenant-mode switch decides every failure path: when it is on, a missing
 * token, an open breaker, a failed lookup or any exception yields null; when it is off, each of
 * these ends as a RuntimeException. The user info is built only after the lookup returns a user.
 */
package com.garralin.ns.sys.config;

import cn.hutool.core.util.StrUtil;

import com.garralin.adf.dms.common.util.HttpServletUtil;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.UserServiceCircuitBreaker;
import com.garralin.ns.sys.utils.MyRequestUtil;

import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@ConditionalOnProperty(name = "right.catalog-enable", havingValue = "true")
public class LoginUserConfig implements LoginUserService {

    private static final Logger log = LoggerFactory.getLogger(LoginUserConfig.class);

    /**
     * 租户模式开关
     */
    @Value("${right.tenant-enabled:false}")
    private Boolean tenantEnabled;

    /**
     * 游客模式开关
     */
    @Value("${security.guest-visit:false}")
    private Boolean guestVisit;

    /**
     * 游客token前缀标识
     */
    @Value("${security.token-prefix:'Garralin'}")
    private String guestTokenPrefix;

    @Autowired
    private ITokenService tokenService;

    @Autowired
    private UserServiceCircuitBreaker circuitBreaker;

    @Override
    public LoginUserInfo getUserInfo(HttpServletRequest request) {
        long startTime = System.currentTimeMillis();

        try {

            // An empty or missing token is handled before the breaker or the token service is
            // touched.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            if (StrUtil.isEmpty(token)) {
                // 租户模式下未获取到token，跳过认证
                if (tenantEnabled) {
                    log.debug("租户模式下未获取到token，返回null");
                    return null;
                }
                // This exception is caught by the outer catch and rethrown wrapped in a new
                // RuntimeException, so callers see this message as the cause.
                throw new RuntimeException("未获取到token!");
            }

            // 检查熔断器状态
            if (circuitBreaker.isCircuitOpen()) {
                log.warn("Token服务熔断器开启，拒绝请求");
                if (tenantEnabled) {
                    return null; // 租户模式下跳过认证
                }
                throw new RuntimeException("用户服务暂时不可用，请稍后重试!");
            }


            // 核心方法：验证token，获取当前登录用户
            SysUserDTO sysUserDTO = tokenService.querySysUserByToken(token, !tenantEnabled);

            // A null user means the token did not resolve; tenant mode tolerates it, and otherwise
            // the caller must log in again.
            if (sysUserDTO == null) {
                // 租户模式下验证失败，跳过认证
                if (tenantEnabled) {
                    log.debug("租户模式下token验证失败，返回null");
                    return null;
                }
                throw new RuntimeException("token失效，请重新登入!");
            }

            // 构建完整的用户信息
            LoginUserInfo result = buildLoginUserInfo(sysUserDTO, request);

            // 记录成功日志
            long endTime = System.currentTimeMillis();
            log.debug("获取用户信息成功，耗时: {}ms, userId: {}", endTime - startTime, result.getUserId());

            return result;

        } catch (Exception exception) {
            // 记录错误日志
            log.error("获取用户信息异常: {}", exception.getMessage());

            // 租户模式下异常跳过认证
            if (tenantEnabled) {
                // In tenant mode every exception, including one raised while building the user
                // info, is turned into a null result.
                return null;
            }
            // Wrapping keeps the original exception as the cause, and with it the messages thrown
            // above.
            throw new RuntimeException(exception);
        }
    }

    /**
     * 构建完整的用户信息
     */
    private LoginUserInfo buildLoginUserInfo(SysUserDTO sysUserDTO, HttpServletRequest request) {
        LoginUserInfo loginUserInfo = new LoginUserInfo();

        // 设置角色ID
        if (sysUserDTO.getUserLevel() == 1) {
            // Level-1 users get an extra role id of 1 appended to the comma-joined ids. For
            // example, roles a and b give "a,b,1", and no roles gives ",1".
            loginUserInfo.setRoleId(sysUserDTO.getRoles().stream().map(m -> m.getId()).collect(Collectors.joining(",")) + ",1");
        } else {
            // Other levels get only their own role ids; an empty role list gives an empty string.
            loginUserInfo.setRoleId(sysUserDTO.getRoles().stream().map(m -> m.getId()).collect(Collectors.joining(",")));
        }

        // 设置基础用户信息
        loginUserInfo.setUserId(sysUserDTO.getId());
        loginUserInfo.setUserName(sysUserDTO.getUsername());
        loginUserInfo.setXzqdm(sysUserDTO.getXzqdm());

        // 设置请求信息
        loginUserInfo.setRequestRemoteAddr(HttpServletUtil.getClientIP(request));
        // The user agent comes straight from the header and is null when the header is absent.
        loginUserInfo.setRequestUserAgent(request.getHeader("User-Agent"));

        // 设置租户信息
        setTenantInfo(loginUserInfo, sysUserDTO, request);

        return loginUserInfo;
    }

    /**
     * 根据请求头中的租户信息设置租户
     */
    private void setTenantInfo(LoginUserInfo loginUserInfo, SysUserDTO sysUserDTO, HttpServletRequest request) {
        // 从请求头获取租户信息
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader(request);
        // All three tenant headers are read on every call, even when the request carries no tenant
        // data.
        String tenantisolate = MyRequestUtil.queryAccessAppTENANTISOLATEInHeader(request);
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader(request);

        // 初始化为非租户管理员
        loginUserInfo.setTenantAdmin(false);
        // Defaults are set first, so a request without valid tenant headers leaves no tenant id,
        // no tenant key and no admin flag.
        loginUserInfo.setTenantId(null);
        loginUserInfo.setTenantKey(null);

        // 检查请求头中是否有完整的租户信息
        if (!StrUtil.isEmpty(tenantid) &&
            !StrUtil.isEmpty(tenantkey) &&
            !StrUtil.isEmpty(tenantisolate) &&
            !"0".equalsIgnoreCase(tenantisolate.trim()) &&
            !"0".equalsIgnoreCase(tenantid.trim())) {

            // Tenant data is applied only when all three headers are non-empty and neither the id
            // nor the isolate value trims to "0". For example, id T1, key k and isolate 1 are
            // applied, while isolate " 0 " leaves the defaults in place.
            loginUserInfo.setTenantId(tenantid);
            loginUserInfo.setTenantKey(tenantkey);
            // Tenant admin is granted only to users whose level is 11 and only when the tenant
            // headers passed the check above.
            loginUserInfo.setTenantAdmin(sysUserDTO.getUserLevel() == 11);
        }
    }
}
