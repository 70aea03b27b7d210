// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.util;

import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysUser;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The signed-in user of a request's access token, asked of the sign-in server; null without a token.
 */
public class SessionUtils {

    public static SsoUser getUser(HttpServletRequest request, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        RpcSysUser rpcUser = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext())
                .getBean(UserClient.class).getCurrentUserInfo();
        if (rpcUser == null) {
            return null;
        }
        SsoUser user = new SsoUser();
        user.setId(rpcUser.getId());
        user.setUserName(rpcUser.getName());
        return user;
    }
}
