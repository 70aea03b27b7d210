/*
 * Runs a list of child tools in order through the context's chat client. Each child gets the model
 * results of the earlier children as system messages, placed ahead of the user input. Only the
 * last child's result is returned, wrapped with the caller's parameter and marked not to return.
 */
package com.garralin.ns.ai.base.tool.composition;

import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.chat.message.AiSystemMessage;
import com.garralin.ns.ai.base.chat.message.AiUserMessage;
import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.base.tool.Void.AiVoidToolParam;

import java.util.ArrayList;
import java.util.List;

public class AiCompositionTool extends AiBaseTool<AiVoidToolParam, AiCompositionToolDefinition> {

    /**
     * Callers fill this through getChildren(), and its order is the order of execution.
     */
    private List<AiTool> children;
    private AiCompositionToolDefinition aiToolDefinition;

    public AiCompositionTool() {
        children = new ArrayList<>();
    }

    public void setToolDefinition(AiCompositionToolDefinition aiToolDefinition) {
        this.aiToolDefinition = aiToolDefinition;
    }

    public List<AiTool> getChildren() {
        return children;
    }

    @Override
    public AiCompositionToolDefinition getToolDefinition() {
        return aiToolDefinition;
    }

    @Override
    public AiToolResult call(AiVoidToolParam aiTctx) {

        List<AiMessage> systemMessage = new ArrayList<>();
        List<AiMessage> aiMessages = new ArrayList<>();

        AiToolResult aiToolResult = null;
        AiUserMessage userInputMessage = new AiUserMessage(aiToolContext.getUserInput());
        aiMessages.add(userInputMessage);

        // Each child sees the model results of the previous children as system messages
        for (AiTool aiTool : children) {
            // The message list is rebuilt for each child: earlier system messages first, then the
            // user input. With children A, B and C, C sees [system A, system B, user].
            aiMessages.clear();
            aiMessages.addAll(systemMessage);
            aiMessages.add(userInputMessage);

            aiToolResult = aiToolContext.getChatClient().excuteTool(aiMessages, aiToolContext, aiTool, aiMessageConsumer);
            // A null result adds no system message but still overwrites aiToolResult, so a null
            // from the last child makes the method return null.
            if(aiToolResult == null)
                continue;
            systemMessage.add(new AiSystemMessage(aiToolResult.getModelResult()));
        }

        if(aiToolResult != null) {
            AiToolResult result = new AiToolResult(aiToolResult.getModelResult(), aiToolResult.getCallResult(), aiTctx);
            result.setReturn(false);
            return result;
        }

        // Reached when children is empty or the last child produced no result.
        return null;
    }
}
