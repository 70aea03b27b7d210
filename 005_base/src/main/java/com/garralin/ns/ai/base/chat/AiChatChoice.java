/*
 * Wraps the single AiMessage carried by one choice of a chat reply.
 */
package com.garralin.ns.ai.base.chat;

import com.garralin.ns.ai.base.chat.message.AiMessage;

import lombok.Data;

@Data
public class AiChatChoice {
    private AiMessage message;
}
