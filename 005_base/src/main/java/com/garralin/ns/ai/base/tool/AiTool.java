/*
 * A tool describes itself and runs from a string argument, a context and a message callback.
 */
package com.garralin.ns.ai.base.tool;

import com.garralin.ns.ai.base.chat.message.AiMessage;

import java.util.function.Consumer;

public interface AiTool  {

    AiToolDefinition getToolDefinition();

    AiToolResult call(String param, AiToolContext aiToolContext, Consumer<AiMessage> aiMessageConsumer);


}
