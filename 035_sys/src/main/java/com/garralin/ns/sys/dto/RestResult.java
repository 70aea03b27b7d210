/*
 * Uniform API result with a success flag, a numeric code, a message and data; every factory ends
 * in error(Integer, String), which derives success from the code.
 */
package com.garralin.ns.sys.dto;

import com.garralin.ns.sys.enums.ResultCodeEnum;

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

    /**
     * Success comes out true here because the SUCCESS code matches itself inside error().
     */
    public static <T> RestResult<T> success(T data) {
        RestResult<T> result = error(ResultCodeEnum.SUCCESS);
        result.setData(data);
        return result;
    }

    public static <T> RestResult<T> error(String message) {
        return error(ResultCodeEnum.UNKNOWN_ERROR.getCode(), message);
    }

    public static <T> RestResult<T> error(Integer code, String message) {
        RestResult<T> result = new RestResult<>();
        // Compares by value, so any code equal to the success code yields true, even when passed
        // to error; a null code yields false.
        result.setSuccess(ResultCodeEnum.SUCCESS.getCode().equals(code));
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    public static <T> RestResult<T> error(ResultCodeEnum codeEnum) {
        return error(codeEnum.getCode(), codeEnum.getMessage());
    }
}
