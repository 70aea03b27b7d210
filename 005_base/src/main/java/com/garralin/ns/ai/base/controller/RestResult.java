/*
 * Wraps an API reply as code, message and data. success sets all three, with 200 and "success";
 * error sets 500 and the given message and leaves data null.
 */
package com.garralin.ns.ai.base.controller;

import lombok.Data;

/**
 * 接口返回结果: code 200为成功
 */
@Data
public class RestResult<T> {
    private int code;
    private String message;
    private T data;

    public static <T> RestResult<T> success(T data) {
        RestResult<T> result = new RestResult<>();
        result.setCode(200);
        result.setMessage("success");
        result.setData(data);
        return result;
    }

    public static <T> RestResult<T> error(String message) {
        RestResult<T> result = new RestResult<>();
        result.setCode(500);
        result.setMessage(message);
        return result;
    }
}
