/*
 * Message preset with the tool role, carrying both the text meant for the model and the raw call
 * result object.
 */
package com.garralin.ns.ai.base.chat;

import com.garralin.ns.ai.base.tool.AiToolCallResult;

public class AiToolMessage extends AiMessage {

    public AiToolMessage(AiToolCallResult tool_call_result,String content) {
        this.setContent(content);
        this.setRole(AIMessageType.Tool.getDesc());
        this.setTool_call_result(tool_call_result);
    }
}
