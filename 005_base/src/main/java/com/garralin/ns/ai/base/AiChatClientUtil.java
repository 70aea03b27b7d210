/*
 * Picks a chat-client factory from the provider set on the model that AIApplicationUtil resolves
 * for the request, then asks that factory for the client. Four providers map to built-in
 * factories. Any other provider value takes the reflective branch, which loads the class named by
 * the model's factoryClassName.
 */
package com.garralin.ns.ai.base;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.ai.base.application.AIApplicationUtil;
import com.garralin.ns.ai.base.application.AIChatModel;
import com.garralin.ns.ai.base.application.AIProviderType;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.chat.factory.AiChatClientFactory;
import com.garralin.ns.ai.base.chat.factory.AnyThingAiChatClientFactory;
import com.garralin.ns.ai.base.chat.factory.AtlasAiChatClientFactory;
import com.garralin.ns.ai.base.chat.factory.MetasoAiChatClientFactory;
import com.garralin.ns.ai.base.chat.factory.OpenAiChatClientFactory;

/**
 * description: 根据模型提供方创建对话客户端 <br>
 */
public class AiChatClientUtil {

    /**
     * 按模型的提供方选择工厂并创建对话客户端,
     * 提供方为other时按模型配置的工厂类名反射创建
     * @param aiChatDTO 访问属性
     * @return 访问层
     */
    public static AiChatClient getChatClient(AiChatDTO aiChatDTO) {
        AIChatModel aiChatModel = AIApplicationUtil.getChatModel(aiChatDTO);  // 读取配置参数

        // getEnumByDesc matches case-insensitively and returns Other for unknown or null names, so
        // a provider such as "azure" reaches the reflective branch, never the default.
        AIProviderType aiProviderType = AIProviderType.getEnumByDesc(aiChatModel.getProvider());

        AiChatClientFactory factory = null;
        switch (aiProviderType) {
            case OpenAi:
                factory = new OpenAiChatClientFactory();
                break;
            case METASO:
                factory = new MetasoAiChatClientFactory();
                break;
            case ATLAS:
                factory = new AtlasAiChatClientFactory();
                break;
            case ANYTHING:
                factory = new AnyThingAiChatClientFactory();
                break;
            case Other:
                // A blank class name cannot be loaded, so this fails early with the model name in
                // the message.
                if(StrUtil.isBlank(aiChatModel.getFactoryClassName())){
                    throw new RuntimeException(String.format("大模型【%s】未定义实现类，请核查",aiChatModel.getName()));
                }
                try{
                    // The named class needs a no-argument constructor and must implement
                    // AiChatClientFactory; load, construct and cast failures all become the same
                    // RuntimeException.
                    Class<?> clazz = Class.forName(aiChatModel.getFactoryClassName());
                    factory = (AiChatClientFactory) clazz.newInstance();
                }catch (Exception e){
                    throw new RuntimeException(String.format("大模型【%s】初始化有误，请核查",aiChatModel.getName()));
                }
                break;
            default:
                break;
        }
        return factory.getChatClient(aiChatDTO);
    }
}
