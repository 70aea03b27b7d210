/*
 * Builds a chat client from the chat model resolved for the request, passing its URL, its key and
 * the "space" entry of its extra info.
 */
package com.garralin.ns.ai.base.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.AnyThingChatClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

/**
 * @description: anything
 */
public class AnyThingAiChatClientFactory extends BaseAiChatClientFactory {
    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = getChatModel(aiChatDTO);
        // The model's extra info must be present, or this line throws before any client is built.
        return new AnyThingChatClient(aiChatModel.getUrl(), aiChatModel.getKey(), aiChatModel.getExtraInfo().getString("space"));
    }

}
