/*
 * Gives the concrete factories one place to resolve a request's application, chat model and
 * knowledge base, each by delegating to AIApplicationUtil. Subclasses only implement getChatClient
 * and call these helpers.
 */
package com.garralin.ns.ai.base.chat.factory;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AIApplicationUtil;
import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

/**
 * @description: 基础工厂类
 */
public abstract class BaseAiChatClientFactory implements AiChatClientFactory{

    /**
     * Protected so a subclass can override how the model is resolved without touching the static
     * util or the other factories.
     */
    protected AIChatModel getChatModel(AiChatDTO aiChatDTO){
        return AIApplicationUtil.getChatModel(aiChatDTO);
    }

    protected AIApplication getAIApplication(AiChatDTO aiChatDTO){
        return AIApplicationUtil.getAIApplication(aiChatDTO);
    }

    protected AIKnowledge getAIKnowledge(AiChatDTO aiChatDTO){
        return AIApplicationUtil.getAIKnowledge(aiChatDTO);
    }


}
