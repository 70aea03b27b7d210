/*
 * Builds the tools for a chat by matching the chat's topic to a configured application and turning
 * that application's tool entries into tool objects. The public method gets the providers from the
 * Spring context and passes the tool entries and all gateway definitions to a private recursive
 * builder. That builder appends to a list it is given instead of returning one, so composition
 * tools can collect their children inside the composite. Both methods wrap any exception,
 * including reflection errors for system tools, in a RuntimeException.
 */
package com.garralin.ns.ai.chat.util;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AIChatTool;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.gateway.AiGatewayDefinition;
import com.garralin.ns.ai.base.gateway.AiGatewayProvider;
import com.garralin.ns.ai.base.tool.AIToolType;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.composition.AiCompositionTool;
import com.garralin.ns.ai.base.tool.composition.AiCompositionToolDefinition;
import com.garralin.ns.ai.base.tool.gateway.AiGatewayTool;
import com.garralin.ns.ai.base.tool.http.AiHttpTool;
import com.garralin.ns.ai.chat.service.AiUserService;

import java.util.ArrayList;
import java.util.List;

public class AiChatToolUtil {
    public static List<AiTool> getAiTools(AiChatDTO aiChatDTO) {
        try {
            AiApplicationProvider aiApplicationProvider = AiSpringUtil.getBean(AiApplicationProvider.class);
            AiGatewayProvider aiGatewayProvider = AiSpringUtil.getBean(AiGatewayProvider.class);

            // The topic is compared with application names ignoring case, and only the first match
            // in provider order is used.
            AIApplication aiApplication = aiApplicationProvider.getApplication().stream()
                    .filter(application -> application.getName().equalsIgnoreCase(aiChatDTO.getTopic()))
                    .findFirst()
                    .orElse(null);
            // An unknown topic, or an application with no tools, yields a new empty list rather
            // than null.
            if (aiApplication == null || aiApplication.getTools() == null || aiApplication.getTools().size() == 0)
            {
                return new ArrayList<>();
            }
            List<AiTool> result = new ArrayList<>();
            getAiTools(aiApplication.getTools(), aiGatewayProvider.getGateway(), result);

            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the tool entries in order and appends one tool object per usable entry to result;
     * COMPOSITION entries without children and GATEWAY entries with no matching definition are
     * skipped without error.
     */
    private static void getAiTools(List<AIChatTool> tools, List<AiGatewayDefinition> gatewayDefinitions, List<AiTool> result)
    {
        try {
            AiUserService aiUserService = AiSpringUtil.getBean(AiUserService.class);
            for(AIChatTool aiChatTool : tools)
            {
                AIToolType aiToolType = AIToolType.getEnumByDesc(aiChatTool.getType());
                switch (aiToolType)
                {
                    case HTTP:
                        AiHttpTool aiHttpTool = new AiHttpTool(aiChatTool.getHost(), aiChatTool.getClassname(), aiUserService.getHeader());
                        result.add(aiHttpTool);
                        break;
                    case COMPOSITION:
                        if (aiChatTool.getChildren() == null || aiChatTool.getChildren().size() == 0){
                            break;
                        }
                        AiCompositionToolDefinition aiCompositionToolDefinition = new AiCompositionToolDefinition(aiChatTool.getName(), aiChatTool.getDesc());
                        AiCompositionTool aiCompositionTool = new AiCompositionTool();
                        aiCompositionTool.setToolDefinition(aiCompositionToolDefinition);
                        // The composite is added before its children are built, and the recursive
                        // call fills the list the composite returns from getChildren, so nested
                        // tools attach to it; a composition with two HTTP children gives one
                        // top-level entry holding two tools.
                        result.add(aiCompositionTool);
                        getAiTools(aiChatTool.getChildren(), gatewayDefinitions, aiCompositionTool.getChildren());
                        break;
                    case GATEWAY:
                        // Gateway entries are matched to definitions by request definition name,
                        // ignoring case; the first match wins.
                        AiGatewayDefinition aiGatewayDefinition = gatewayDefinitions.stream()
                                .filter(definition -> definition.getRequestDefinition().getName().equalsIgnoreCase(aiChatTool.getName()))
                                .findFirst()
                                .orElse(null);
                        if (aiGatewayDefinition == null)
                        {
                            break;
                        }
                        AiGatewayTool aiGatewayTool = new AiGatewayTool(aiGatewayDefinition, aiUserService.getHeader());
                        result.add(aiGatewayTool);
                        break;
                    case SYSTEM:
                        Class<?> clazz = Class.forName(aiChatTool.getClassname()); // 指定具体路径
                        // The configured class must have an accessible no-argument constructor and
                        // implement AiTool, otherwise the failure is wrapped by the catch below.
                        AiTool aiTool = (AiTool) clazz.newInstance();
                        result.add(aiTool);
                        break;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
