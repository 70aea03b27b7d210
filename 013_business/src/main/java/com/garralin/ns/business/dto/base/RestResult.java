/*
 * A response envelope; success() always fills in true, code 200 and the message "成功" around the
 * given data.
 */
package com.garralin.ns.business.dto.base;

import lombok.Data;

/**
 * 接口返回结果: code 200为成功
 */
@Data
public class RestResult<T> {
    private Boolean success;
    private Integer code;
    private String message;
    private T data;

    public static <T> RestResult<T> success(T data) {
        RestResult<T> result = new RestResult<>();
        result.setSuccess(true);
        result.setCode(200);
        result.setMessage("成功");
        result.setData(data);
        return result;
    }
}
