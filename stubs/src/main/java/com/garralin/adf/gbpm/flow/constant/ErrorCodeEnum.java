// Stand-in for the maker's gbpm error codes (only the codes its callers use).
package com.garralin.adf.gbpm.flow.constant;

public enum ErrorCodeEnum {
    DATA_NOT_EXIST("数据不存在"),
    UNHANDLED_EXCEPTION("未处理的异常");

    private final String message;

    ErrorCodeEnum(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
