/*
 * Picks a chat client factory from the provider of the request's model, then returns the client
 * that factory builds. The three built-in provider types map to fixed factories. The Other type
 * loads a factory class by name, so that class must implement the factory interface and have an
 * accessible no-argument constructor.
 */
package com.garralin.ns.ai.chat.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIProviderType;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.chat.dto.AiChatDTO;
import com.garralin.ns.ai.chat.factory.AiChatClientFactory;
import com.garralin.ns.ai.chat.factory.AtlasAiChatClientFactory;
import com.garralin.ns.ai.chat.factory.MetasoAiChatClientFactory;
import com.garralin.ns.ai.chat.factory.OpenAiChatClientFactory;

public class AiChatClientUtil {

    public static AiChatClient getChatClient(AiChatDTO aiChatDTO){
        AIChatModel aiChatModel = AIApplicationUtil.getChatModel(aiChatDTO);
        AIProviderType aiProviderType = AIProviderType.getEnumByValue(aiChatModel.getProvider());
        AiChatClientFactory factory = null;
        switch (aiProviderType){
            case OpenAi:
                factory = new OpenAiChatClientFactory();
                break;
            case METASO:
                factory = new MetasoAiChatClientFactory();
                break;
            case ATLAS:
                factory = new AtlasAiChatClientFactory();
                break;
            case Other:
                // Other needs a factory class name on the model; a blank name stops here with an
                // error that names the model.
                if (StrUtil.isBlank(aiChatModel.getFactoryClassName())){
                    throw new RuntimeException(String.format("大模型【%s】未定义实现类，请核查",aiChatModel.getName()));
                }
                try {
                    Class<?> clazz = Class.forName(aiChatModel.getFactoryClassName());
                    factory =(AiChatClientFactory)clazz.newInstance();
                } catch (Exception e){
                    throw new RuntimeException(String.format("大模型【%s】初始化有误，请核查",aiChatModel.getName()));
                }
                break;
        }
        return factory.getChatClient(aiChatDTO);
    }
}
