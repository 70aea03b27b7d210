/*
 * One tool call from a model reply: an id, a type and a nested function that names the tool. Both
 * classes are Serializable, so a call serializes whole.
 */
package com.garralin.ns.ai.base.chat;

import java.io.Serializable;

import lombok.Data;

/**
 * 大模型返回的工具调用, arguments为JSON字符串
 */
@Data
public class AiChatToolCall implements Serializable {
    private String id;
    private String type;
    private AiFunction function;

    @Data
    public static class AiFunction implements Serializable {
        private String name;
        private String arguments;
    }
}
