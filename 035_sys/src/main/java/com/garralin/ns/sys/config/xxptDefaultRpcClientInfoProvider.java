/*
 * Supplies the SSO RPC client settings: app key, secret and server URL come from configuration
 * with placeholder defaults. The token comes from the current login-user utility, and the tenant
 * id comes from the request header. @Primary makes it the preferred RpcClientInfoProvider.
 */
package com.garralin.ns.sys.config;

import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.sso.client.entity.RpcClientInfo;
import com.garralin.sso.client.provider.RpcClientInfoProvider;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class xxptDefaultRpcClientInfoProvider implements RpcClientInfoProvider {

    @Value("${sso.enable:true}")
    private Boolean enable;

    @Value("${sso.version:2.0}")
    private String version;

    /**
     * When sso.url is not set, calls go to a local address on port 8059.
     */
    @Value("${sso.url:http://127.0.0.1:8059/ns-jckj2}")
    private String serverUrl;

    /**
     * The defaults are placeholders, so real values must be set through sso.appkey and
     * sso.appsecret.
     */
    @Value("${sso.appkey:YOUR_APP_KEY}")
    private String appId;

    @Value("${sso.appsecret:YOUR_APP_SECRET}")
    private String appSecret;

    @Value("${sso.timeout:7200}")
    private Integer timeout;

    @Override
    public RpcClientInfo getRpcClientInfo() {
        // A new RpcClientInfo is built on each call, so the token and tenant id reflect the
        // context at call time.
        RpcClientInfo rpcClientInfo = new RpcClientInfo();
        rpcClientInfo.setAppId(appId);
        rpcClientInfo.setAppSecret(appSecret);
        rpcClientInfo.setServerUrl(serverUrl);
        rpcClientInfo.setToken(CommonLoginUserUtil.getToken());
        // The tenant id comes from the TENANTID header read by MyRequestUtil, the same header that
        // LoginUserConfig uses.
        rpcClientInfo.setTenantId(MyRequestUtil.queryAccessAppTENANTIDInHeader());
        rpcClientInfo.setSystemId("");
        return rpcClientInfo;
    }
}
