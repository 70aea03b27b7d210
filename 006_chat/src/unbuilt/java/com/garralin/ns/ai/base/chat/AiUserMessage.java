/*
 * Message preset with the user role and the given text.
 */
package com.garralin.ns.ai.base.chat;

public class AiUserMessage extends AiMessage{
    public AiUserMessage(String message) {
        this.setContent(message);
        this.setRole(AIMessageType.User.getDesc());
    }
}
