/*
 * Builds a Metaso chat client from the model's URL and from the knowledge base, whose id serves as
 * the Metaso app id.
 */
package com.garralin.ns.ai.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.MetasoChatClient;
import com.garralin.ns.ai.chat.dto.AiChatDTO;

/**
 * 秘塔
 */
public class MetasoAiChatClientFactory extends BaseAiChatClientFactory{

    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = this.getChatModel(aiChatDTO);
        AIKnowledge aiKnowledge = this.getAIKnowledge(aiChatDTO);
        // No key or model name is passed; the knowledge base's scene id is the third argument.
        MetasoChatClient metasoChatClient = new MetasoChatClient(
                aiChatModel.getUrl(),
                aiKnowledge.getId(),//metaso appid为knowledge_id
                aiKnowledge.getSceneId()
        );
        return metasoChatClient;
    }
}
