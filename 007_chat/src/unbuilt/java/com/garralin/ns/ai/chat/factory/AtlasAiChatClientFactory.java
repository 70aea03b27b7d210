/*
 * Builds an Atlas chat client from the request's model and knowledge base, both found through the
 * base factory's lookups.
 */
package com.garralin.ns.ai.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.AtlasClient;
import com.garralin.ns.ai.chat.dto.AiChatDTO;

public class AtlasAiChatClientFactory extends BaseAiChatClientFactory{

    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = this.getChatModel(aiChatDTO);
        AIKnowledge aiKnowledge = this.getAIKnowledge(aiChatDTO);
        // The model gives the endpoint, key, name and app id, while the knowledge base gives only
        // its id; each of the two lookups searches for the application by topic again.
        AtlasClient atlasClient = new AtlasClient(
                aiChatModel.getUrl(),
                aiChatModel.getKey(),
                aiChatModel.getName(),
                aiChatModel.getAppId(),
                aiKnowledge.getId()
        );
        return atlasClient;
    }
}
