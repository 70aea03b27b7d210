/*
 * Resolves the preview for a knowledge reference by finding the configured chat model whose
 * provider matches the reference's provider, then choosing a preview type by that provider. ATLAS
 * references get a preview built from the model's URL and key. Every other provider also needs a
 * knowledge base whose scene ID matches the reference, and gets a MetasoPreview from the model URL
 * and that knowledge ID. A missing model or knowledge base raises a RuntimeException instead of
 * returning null.
 */
package com.garralin.ns.ai.chat.util;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIKnowledge;
import com.garralin.ns.ai.base.application.AIProviderType;
import com.garralin.ns.ai.base.application.AIReference;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.base.knowledge.AIReferencePreview;
import com.garralin.ns.ai.base.knowledge.AtlasPreview;
import com.garralin.ns.ai.base.knowledge.MetasoPreview;

import java.util.List;

public class AiPreviewUtil {
    public static AIReferencePreview getPreview(AIReference aiReference)
    {
        AIReferencePreview preview = null;
        AiApplicationProvider aiApplicationProvider = AiSpringUtil.getBean(AiApplicationProvider.class);
        List<AIApplication> aiApplications = aiApplicationProvider.getApplication();
        AIChatModel aiChatModel = null;
        // Applications are searched in provider order and the loop stops at the first one holding
        // a matching model, so a provider configured in several applications resolves to the
        // earliest.
        for(AIApplication aiApplication : aiApplications)
        {
            aiChatModel = aiApplication.getModels().stream()
                    .filter(model -> model.getProvider().equalsIgnoreCase(aiReference.getProvider()))
                    .findAny()
                    .orElse(null);
            if(aiChatModel != null)
            {
                break;
            }
        }
        if(aiChatModel == null)
        {
            throw new RuntimeException("模型未定义,请核查!");
        }
        if(!aiReference.getProvider().equalsIgnoreCase(AIProviderType.ATLAS.getDesc()))
        {
            AIKnowledge aiKnowledge = null;
            // The scene ID lookup spans all applications, not only the one that supplied the
            // model.
            for(AIApplication aiApplication : aiApplications)
            {
                aiKnowledge = aiApplication.getKnowledges().stream()
                        .filter(knowledge -> knowledge.getSceneId().equalsIgnoreCase(aiReference.getSceneId()))
                        .findAny()
                        .orElse(null);
                if(aiKnowledge != null)
                {
                    break;
                }
            }
            if(aiKnowledge == null)
            {
                throw new RuntimeException("知识库未定义，请核查!");
            }
            return new MetasoPreview(aiChatModel.getUrl(), aiKnowledge.getId());
        }else{
            return new AtlasPreview(aiChatModel.getUrl(),aiChatModel.getKey());
        }
    }
}
