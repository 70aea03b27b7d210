/*
 * Classifies a response as having no exception, a result exception or a response exception,
 * numbered 0 to 2, and provides a lookup by number.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 响应异常类型
 */
public enum ResponseExceptionType {

    NotException("无异常", 0),
    ResultException("返回异常", 1),
    ResponseException("响应异常", 2);

    public final String name;
    public final Integer value;

    ResponseExceptionType(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public static ResponseExceptionType getByValue(Integer value) {
        for (ResponseExceptionType type : ResponseExceptionType.values()) {
            // Calls equals on the stored value, so a null argument is accepted and, like an
            // unknown number such as 5, falls back to NotException.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return ResponseExceptionType.NotException;
    }
}
