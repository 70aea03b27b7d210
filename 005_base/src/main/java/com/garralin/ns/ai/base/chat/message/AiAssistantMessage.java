/*
 * Wraps assistant reply text in an AiMessage tagged with the assistant role string.
 */
package com.garralin.ns.ai.base.chat.message;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description: 助手消息
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AiAssistantMessage extends AiMessage {

    /**
     * The implicit super() runs first, so the message still gets a fresh random messageId.
     */
    public AiAssistantMessage(String message) {
        this.setContent(message);
        this.setRole(AIMessageType.Assistant.getDesc());
    }
}
