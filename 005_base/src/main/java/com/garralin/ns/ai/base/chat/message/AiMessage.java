/*
 * Common shape for chat messages. It holds user, chat and session ids, a role string from
 * AIMessageType, free-form content, tool call requests and results, and knowledge references.
 * Flags decide whether a message is stored and returned. Jackson skips unknown JSON properties
 * when reading it.
 */
package com.garralin.ns.ai.base.chat.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garralin.ns.ai.base.application.AIReference;
import com.garralin.ns.ai.base.chat.AiChatToolCall;
import com.garralin.ns.ai.base.tool.http.AiHttpToolCallResult;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * @description: 消息格式
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@AllArgsConstructor
public class AiMessage implements Serializable {
    private String userId;
    private String chatId;
    private String sessionId;
    private String role;
    /**
     * 消息内容
     */
    private Object content;
    /**
     * 状态，默认1
     */
    private int state = 1;
    /**
     * 工具返回结果
     */
    private Object tool_call_result;
    /**
     * 是否存储当前消息
     */
    private Boolean isStore = true;
    /**
     * 是否返回当前消息
     */
    private Boolean isReturn = true;

    /**
     * With Lombok's getters, Jackson uses these snake-case names as the JSON property names.
     */
    private String tool_call_id;

    /**
     * 工具调用结果
     */
    private AiHttpToolCallResult httpCallResult;

    //需要调用的工具
    private List<AiChatToolCall> tool_calls;
    //知识库引用
    private List<AIReference> references;
    private String messageId;

    /**
     * Only this constructor assigns a random UUID messageId. The builder and the all-args
     * constructor keep whatever id is given, null if unset.
     */
    public AiMessage() {
        this.messageId = UUID.randomUUID().toString();
    }

}
