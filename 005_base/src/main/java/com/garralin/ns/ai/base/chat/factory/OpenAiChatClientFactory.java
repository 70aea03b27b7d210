/*
 * Builds an OpenAI-style client whose endpoint is the model's base URL with the chat completions
 * path appended, plus the model's key and name.
 */
package com.garralin.ns.ai.base.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.OpenAIClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

/**
 * @description: openai
 */
public class OpenAiChatClientFactory extends BaseAiChatClientFactory {
    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = getChatModel(aiChatDTO);
        // Plain concatenation: a base URL that already ends in "/" yields "//v1/chat/completions"
        // in the path.
        String url = aiChatModel.getUrl() + "/v1/chat/completions";
        return new OpenAIClient(url, aiChatModel.getKey(), aiChatModel.getName());
    }
}
