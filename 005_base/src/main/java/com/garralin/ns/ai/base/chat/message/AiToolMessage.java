/*
 * Builds a tool-role chat message that carries both the display content and the raw tool call
 * result object.
 */
package com.garralin.ns.ai.base.chat.message;

public class AiToolMessage extends AiMessage{

    public AiToolMessage(Object tool_call_result, String content) {
        this.setContent(content);
        this.setRole(AIMessageType.Tool.getDesc());
        this.setTool_call_result(tool_call_result);
    }
}
