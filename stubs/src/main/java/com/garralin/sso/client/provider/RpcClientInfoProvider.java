// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.provider;

import com.garralin.sso.client.entity.RpcClientInfo;

public interface RpcClientInfoProvider {

    RpcClientInfo getRpcClientInfo();
}
