// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.util;

import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The signed-in user of an access token, asked of the sign-in server ({serverUrl}/oauth2/query); null without a token
 * or for a token the sign-in server did not issue (a local one). The server comes from the program's client info provider.
 */
@Component
public class SessionUtils {

    private static RpcClientInfoProvider rpcClientInfoProvider;

    @Autowired
    public void setRpcClientInfoProvider(RpcClientInfoProvider provider) {
        rpcClientInfoProvider = provider;
    }

    public static SsoUser getUser(HttpServletRequest request, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Result<RpcAccessToken> result = Oauth2Utils.queryAccessToken(rpcClientInfoProvider.getRpcClientInfo().getServerUrl(), token);
        return result == null || !result.isSuccess() || result.getData() == null ? null : result.getData().getUser();
    }
}
