/*
 * Lists the message roles, each paired with the lowercase string that the message constructors
 * write into AiMessage.role.
 */
package com.garralin.ns.ai.base.chat.message;

public enum AIMessageType {
    User("user"),
    Assistant("assistant"),
    Tool("tool"),
    System("system"),
    //知识库引用消息
    Reference("reference"),
    // 心跳消息
    Heartbeat("heartbeat"),
    Http("http");
    /**
     * The stored role is this string, not the constant name.
     */
    private final String desc;

    AIMessageType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }


}
