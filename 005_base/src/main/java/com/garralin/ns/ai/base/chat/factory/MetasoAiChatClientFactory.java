/*
 * Builds a Metaso client from the chat model's URL plus the knowledge base id and scene id
 * resolved for the request. No key or model name is passed.
 */
package com.garralin.ns.ai.base.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.MetasoChatClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

/**
 * @description: metaso
 */
public class MetasoAiChatClientFactory extends BaseAiChatClientFactory {
    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = getChatModel(aiChatDTO);
        AIKnowledge aiKnowledge = getAIKnowledge(aiChatDTO);
        // Argument order is URL, knowledge id, scene id. A null knowledge lookup throws here.
        MetasoChatClient metasoChatClient = new MetasoChatClient(aiChatModel.getUrl(),aiKnowledge.getId(),aiKnowledge.getSceneId());
        return metasoChatClient;
    }
}
