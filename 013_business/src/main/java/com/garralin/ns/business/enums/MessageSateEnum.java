/*
 * Message states with Integer codes; Failed uses -1, so the codes do not follow declaration order.
 */
package com.garralin.ns.business.enums;

/**
 * 消息状态枚举
 */
public enum MessageSateEnum {


    Prepare("准备中", 0),

    Success("成功", 1),

    Running("进行中", 2),

    Failed("失败", -1);

    public final String key;

    public final Integer code;

    MessageSateEnum(String key, Integer code) {
        this.key = key;
        this.code = code;
    }

    /**
     * Integer.equals compares by value. A null or unrecognized code, such as 5, returns Prepare,
     * the same result as code 0.
     */
    public static MessageSateEnum getEnumByValue(Integer code) {

        for (MessageSateEnum messageSateEnum : MessageSateEnum.values()) {
            if (messageSateEnum.code.equals(code)) {
                return messageSateEnum;
            }
        }
        return MessageSateEnum.Prepare;
    }
}
