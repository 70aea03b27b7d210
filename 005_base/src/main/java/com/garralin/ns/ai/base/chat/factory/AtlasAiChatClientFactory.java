/*
 * Builds an Atlas client from two lookups on the same request: the chat model supplies URL, key,
 * name and app id, and the knowledge base supplies its id.
 */
package com.garralin.ns.ai.base.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.AtlasClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

/**
 * @description: atlas
 */
public class AtlasAiChatClientFactory extends BaseAiChatClientFactory {
    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = getChatModel(aiChatDTO);
        // The knowledge base is dereferenced on the next line, so the request must resolve to one
        // or this factory throws.
        AIKnowledge aiKnowledge = getAIKnowledge(aiChatDTO);
        AtlasClient atlasClient = new AtlasClient(aiChatModel.getUrl(), aiChatModel.getKey(), aiChatModel.getName(),aiChatModel.getAppId(),aiKnowledge.getId());
        return atlasClient;
    }
}
