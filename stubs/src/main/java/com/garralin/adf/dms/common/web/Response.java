// Stand-in for the maker's class Response.
package com.garralin.adf.dms.common.web;

import lombok.Data;

@Data
public class Response<T> {
    private int code = 200;
    private boolean success = true;
    private String message;
    private T data;

    public static <T> Response<T> ok() {
        return new Response<>();
    }

    public static <T> Response<T> ok(T data) {
        Response<T> response = new Response<>();
        response.setData(data);
        return response;
    }

    public static <T> Response<T> error(String message) {
        Response<T> response = new Response<>();
        response.setCode(500);
        response.setSuccess(false);
        response.setMessage(message);
        return response;
    }
}
