/*
 * Maps each message kind to the lowercase role string stored in a message's role field.
 */
package com.garralin.ns.ai.base.chat;

public enum AIMessageType {
    User("user"),
    Assistant("assistant"),
    Tool("tool");

    private final String desc;

    // 构造函数
    AIMessageType(String desc) {
        this.desc = desc;
    }

    // 获取枚举值的方法
    public String getDesc() {
        return desc;
    }
}
