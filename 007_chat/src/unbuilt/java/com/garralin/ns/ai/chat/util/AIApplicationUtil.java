/*
 * Finds the application, chat model and knowledge base for a chat request among the applications
 * that a Spring-registered provider exposes. Every lookup first matches the request topic against
 * application names, ignoring case. The model and knowledge lookups then choose within that
 * application and fall back to its first entry.
 */
package com.garralin.ns.ai.chat.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.chat.dto.AiChatDTO;

/**
 * AI应用
 */
public class AIApplicationUtil {

    /**
     * Needs a matching application that has at least one model. A blank requested name, or a name
     * that matches no model, keeps the first model.
     */
    public static AIChatModel getChatModel(AiChatDTO aiChatDTO){
        AIApplication aiApplication = getAIApplication(aiChatDTO);
        AIChatModel aiChatModel = aiApplication.getModels().get(0);
        //如果指定了大模型
        if (StrUtil.isNotBlank(aiChatDTO.getChatModel())){
            aiChatModel = aiApplication.getModels().stream()
                    .filter((model -> model.getName().equalsIgnoreCase(aiChatDTO.getChatModel()))).findFirst()
                    .orElse(aiChatModel);
        }
        return aiChatModel;
    }


    public static AIApplication getAIApplication(AiChatDTO aiChatDTO){
        AiApplicationProvider aiApplicationProvider = AiSpringUtil.getBean(AiApplicationProvider.class);

        AIApplication aiApplication = aiApplicationProvider.getApplication().stream()
                .filter(application ->
                   application.getName().equalsIgnoreCase(aiChatDTO.getTopic())
                ).findFirst().orElse(null);
        return aiApplication;
    }

    /**
     * Unlike the model lookup, the name filter always runs. A null or unmatched knowledge name
     * keeps the first entry, and findAny may return any of several entries with the same name.
     */
    public static AIKnowledge getAIKnowledge(AiChatDTO aiChatDTO){
        AIApplication aiApplication = getAIApplication(aiChatDTO);
        AIKnowledge aiKnowledge = aiApplication.getKnowledges().get(0);
        //如果指定了知识库
        aiKnowledge = aiApplication.getKnowledges().stream()
                .filter(
                        knowledge ->knowledge.getName().equalsIgnoreCase(aiChatDTO.getKnowledgeName())
                ).findAny().orElse(aiKnowledge);

        return aiKnowledge;
    }

}
