/*
 * Resolves configuration for a chat request. getAIApplication finds the application whose name
 * equals the DTO topic, ignoring case. getChatModel and getAIKnowledge build on it: they throw
 * when no application matches, and they fall back to the first list entry when no name is given or
 * found.
 */
package com.garralin.ns.ai.base.application;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.ai.base.chat.dto.AiChatDTO;

/**
 * 大模型工具类
 */
public class AIApplicationUtil {


    /**
     * 获得指定应用的模型, 未指定或未匹配时取第一个模型
     * @param aiChatDTO 对话参数
     * @return 返回确定的模型
     */
    public static AIChatModel getChatModel(AiChatDTO aiChatDTO) {
        AIApplication aiApplication = getAIApplication(aiChatDTO);
        if (aiApplication == null) {
            throw new RuntimeException(String.format("主题【%s】未配置应用，请核查", aiChatDTO.getTopic()));
        }

        // The default is taken before any name match, so the application needs at least one model;
        // otherwise get(0) throws even when a name is supplied.
        AIChatModel aiChatModel = aiApplication.getModels().get(0);

        if (StrUtil.isNotBlank(aiChatDTO.getChatModel())) {
            // For example, chatModel "GPT-4" picks a model named "gpt-4", while an unknown name
            // keeps the first model.
            aiChatModel = aiApplication.getModels().stream().filter(f -> f.getName().equalsIgnoreCase(aiChatDTO.getChatModel()))
                    .findFirst().orElse(aiChatModel);
        }
        return aiChatModel;
    }

    /**
     * 按主题获得应用
     * @param aiChatDTO 对话参数
     * @return 返回匹配的应用, 无匹配时为null
     */
    public static AIApplication getAIApplication(AiChatDTO aiChatDTO) {

        // Returns null when no name matches, leaving each caller to decide how to react.
        AIApplication aiApplication = aiChatDTO.getApplications().stream().filter(f -> f.getName().equalsIgnoreCase(aiChatDTO.getTopic()))
                .findFirst().orElse(null);
        return aiApplication;
    }

    /**
     * 获得指定应用的知识库, 未指定或未匹配时取第一个知识库
     */
    public static AIKnowledge getAIKnowledge(AiChatDTO aiChatDTO) {
        AIApplication aiApplication = getAIApplication(aiChatDTO);
        if (aiApplication == null) {
            throw new RuntimeException(String.format("主题【%s】未配置应用，请核查", aiChatDTO.getTopic()));
        }

        AIKnowledge aiKnowledge = aiApplication.getKnowledges().get(0);
        if (StrUtil.isNotBlank(aiChatDTO.getKnowledgeName())) {
            aiKnowledge = aiApplication.getKnowledges().stream().filter(f -> f.getName().equalsIgnoreCase(aiChatDTO.getKnowledgeName()))
                    .findAny().orElse(aiKnowledge);
        }
        return aiKnowledge;
    }
}
