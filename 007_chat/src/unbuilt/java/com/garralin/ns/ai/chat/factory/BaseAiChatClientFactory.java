/*
 * Gives the concrete chat client factories protected shortcuts that pass a chat request to the
 * static application lookups. Each subclass then only builds its client from the model,
 * application or knowledge base that comes back.
 */
package com.garralin.ns.ai.chat.factory;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.chat.dto.AiChatDTO;
import com.garralin.ns.ai.chat.util.AIApplicationUtil;

/**
 * chat client 基础工厂
 */
public abstract class BaseAiChatClientFactory implements AiChatClientFactory {
    /**
     * 获取大模型
     * @param aiChatDTO
     * @return
     */
    protected AIChatModel getChatModel(AiChatDTO aiChatDTO){
        return AIApplicationUtil.getChatModel(aiChatDTO);
    }

    /**
     * 获取AI应用
     * @param aiChatDTO
     * @return
     */
    protected AIApplication getAIApplication(AiChatDTO aiChatDTO){
        // Returns null when no application name matches the request topic, ignoring case, because
        // the lookup ends in orElse(null).
        return AIApplicationUtil.getAIApplication(aiChatDTO);
    }

    /**
     * 获取AI知识库
     * @param aiChatDTO
     * @return
     */
    protected AIKnowledge getAIKnowledge(AiChatDTO aiChatDTO){
        return AIApplicationUtil.getAIKnowledge(aiChatDTO);
    }

}
