/*
 * Message preset with the assistant role and the given text as its content.
 */
package com.garralin.ns.ai.base.chat;

public class AiAssistantMessage extends AiMessage{
    public AiAssistantMessage(String message) {
        this.setContent(message);
        this.setRole(AIMessageType.Assistant.getDesc());
    }
}
