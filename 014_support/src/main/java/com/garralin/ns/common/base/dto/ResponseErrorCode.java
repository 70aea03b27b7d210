/*
 * Failure kinds with their numeric codes; DataError uses 1000, the same code as
 * BaseResponse.markFailure.
 */
package com.garralin.ns.common.base.dto;

/**
 * 失败响应的错误码
 */
public enum ResponseErrorCode {

    UserInputError(400),

    DataError(1000),

    ServerError(500);

    private final int code;

    ResponseErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
