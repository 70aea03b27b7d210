// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.rpc;

import lombok.Data;

@Data
public class RpcSysRole {
    private String id;
    private String name;
}
