/*
 * Builds an OpenAI-style chat client from the model's URL, key and name.
 */
package com.garralin.ns.ai.chat.factory;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.client.OpenAIClient;
import com.garralin.ns.ai.chat.dto.AiChatDTO;

public class OpenAiChatClientFactory extends BaseAiChatClientFactory{
    @Override
    public AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        //openai定义规定
        AIChatModel aiChatModel = this.getChatModel(aiChatDTO);
        // The path is appended as is, so a base URL that ends in a slash gives a doubled slash
        // before v1.
        String url = aiChatModel.getUrl()+"/v1/chat/completions";
        return new OpenAIClient(url,aiChatModel.getKey(),aiChatModel.getName());
    }
}
