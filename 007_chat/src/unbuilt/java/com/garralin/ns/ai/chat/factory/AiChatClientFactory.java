/*
 * Defines the one operation that turns a chat request into a chat client ready for one provider.
 */
package com.garralin.ns.ai.chat.factory;

import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.chat.dto.AiChatDTO;

public interface AiChatClientFactory {

    /**
     * 获取聊天客户端
     * @param aiChatDTO
     * @return
     */
    public AiChatClient getChatClient(AiChatDTO aiChatDTO);

}
