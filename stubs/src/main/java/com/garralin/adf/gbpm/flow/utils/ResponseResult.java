// Stand-in for the maker's gbpm REST answer: success flag, code, message and data.
package com.garralin.adf.gbpm.flow.utils;

import com.garralin.adf.gbpm.flow.constant.ErrorCodeEnum;

public class ResponseResult<T> {
    private boolean success;
    private String errorCode;
    private String errorMessage;
    private T data;

    public static <T> ResponseResult<T> success() {
        return success(null);
    }

    public static <T> ResponseResult<T> success(T data) {
        ResponseResult<T> r = new ResponseResult<>();
        r.success = true;
        r.data = data;
        return r;
    }

    public static <T> ResponseResult<T> error(ErrorCodeEnum code, String message) {
        ResponseResult<T> r = new ResponseResult<>();
        r.errorCode = code.name();
        r.errorMessage = message;
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
