// Stand-in for the maker's SSO client library (com.garralin.sso): plain sign-in client, written from its callers.
package com.garralin.sso.client.rpc;

import lombok.Data;

@Data
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == 1;
    }
}
