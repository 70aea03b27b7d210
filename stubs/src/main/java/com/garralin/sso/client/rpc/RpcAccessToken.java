// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.rpc;

import lombok.Data;

@Data
public class RpcAccessToken {
    private String accessToken;
    private String refreshToken;
    private boolean expired;
    private SsoUser user;
}
