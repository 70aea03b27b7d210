/*
 * One tool call, given as an id plus a nested Serializable function that holds the tool's name and
 * its arguments.
 */
package com.garralin.ns.ai.base.chat;

import java.io.Serializable;

import lombok.Data;

/**
 * 工具调用, arguments为JSON字符串
 */
@Data
public class AiToolCall implements Serializable {
    private String id;
    private Function function;

    @Data
    public static class Function implements Serializable {
        private String name;
        private String arguments;
    }
}
