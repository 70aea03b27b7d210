// Stand-in for the maker's SSO client library (com.garralin.sso): the signed-in user of an access token.
package com.garralin.sso.client.rpc;

import lombok.Data;

@Data
public class SsoUser {
    private String id;
    private String userName;

    /** The user's id (the same value as id). */
    public String getUserid() {
        return id;
    }
}
