/*
 * Wraps the given text as a chat message tagged with the System role description.
 */
package com.garralin.ns.ai.base.chat.message;

import lombok.Data;

@Data
public class AiSystemMessage extends AiMessage {
    public AiSystemMessage(String message) {
        this.setContent(message);
        this.setRole(AIMessageType.System.getDesc());
    }
}
