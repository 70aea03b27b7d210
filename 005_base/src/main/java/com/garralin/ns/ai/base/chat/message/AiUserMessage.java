/*
 * Wraps the given text as a chat message tagged with the User role.
 */
package com.garralin.ns.ai.base.chat.message;

public class AiUserMessage extends AiMessage {
    public AiUserMessage(String content) {
        this.setContent(content);
        this.setRole(AIMessageType.User.getDesc());
    }
}
