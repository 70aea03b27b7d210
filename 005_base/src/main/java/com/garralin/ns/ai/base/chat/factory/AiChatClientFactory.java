/*
 * Contract for turning a chat request into a client bound to one AI backend.
 */
package com.garralin.ns.ai.base.chat.factory;

import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

public interface AiChatClientFactory {
    AiChatClient getChatClient(AiChatDTO aiChatDTO);
}
