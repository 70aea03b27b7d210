/*
 * Maps an HTTP status code to a two-valued access status: success is 0 and exception is 1, each
 * with a Chinese label.
 */
package com.garralin.ns.monitor.constants.enums;

/**
 * 访问状态枚举类
 **/
public enum AccessStatusType {
    /**
     * 成功
     */
    SUCCESS("成功",0),
    /**
     * 异常
     */
    EXCEPTION("异常",1);

    public String name;
    public Integer value;
    AccessStatusType(String name ,Integer value) {
        this.name = name;
        this.value = value;
    }

    /**
     * 根据http状态码获取status
     * @param code http状态码
     * @return status值
     */
    public static Integer getStatus(Integer code) {
        // Only exactly 200 counts as success, so 201, 304 or 500 all give EXCEPTION's value 1. A
        // null code throws NullPointerException when it is unboxed for the comparison.
        if (code == 200) {
            return SUCCESS.value;
        }else {
            return EXCEPTION.value;
        }
    }
}
