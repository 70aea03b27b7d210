/*
 * Pairs each response outcome with a success flag, a numeric code and a message. Only SUCCESS is
 * marked successful. Codes are grouped as 200 and 500 for basic results, the 1000s for data errors
 * and the 2000s for custom errors.
 */
package com.garralin.ns.sys.enums;

/**
 * 响应状态码枚举类-可供扩展定义额外的响应状态码
 *
 */
public enum ResultCodeEnum {
    // 基础响应
    SUCCESS(true, 200, "成功"),
    UNKNOWN_ERROR(false, 500, "未知错误"),
    // 数据异常
    INSERT_ERROR(false, 1000, "插入数据异常"),
    SELECT_ERROR(false, 1001, "查询数据异常"),
    UPDATE_ERROR(false, 1002, "更新数据异常"),
    DELETE_ERROR(false, 1003, "删除数据异常"),
    NULL_POINT(false, 1004, "空指针异常"),
    INDEX_OUT_OF_BOUNDS(false, 1005, "下标越界异常"),
    REQUEST_TIMEOUT(false, 1006, "请求超时"),
    PARAM_ERROR(false, 1007, "参数错误"),
    NOT_INIT_DATA(false, 1008, "数据未初始化"),
    SQL_ERROR(false, 1009, "数据库SQL错误"),
    REPEAT_SUBMIT(false, 1010, "重复提交"),
    //自定义异常
    CUSTOM_ERROR(false, 2000, "自定义错误"),
    USER_FORBIDDEN(false, 2001, "用户被禁用"),
    NOT_LOGIN_ERROR(false, 2002, "未登录");

    private final Boolean success;
    private final Integer code;
    private final String message;

    /**
     * Takes a primitive boolean, which is boxed into the Boolean field, so getSuccess never
     * returns null.
     */
    ResultCodeEnum(boolean success, Integer code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
