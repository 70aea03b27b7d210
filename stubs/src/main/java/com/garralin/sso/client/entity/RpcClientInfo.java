// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.entity;

import lombok.Data;

@Data
public class RpcClientInfo {
    private String appId;
    private String appSecret;
    private String serverUrl;
    private String token;
    private String tenantId;
    private String systemId;
}
