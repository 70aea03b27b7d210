/*
 * Carries an HTTP tool call's result in httpCallResult rather than in content, tagged with the
 * http role.
 */
package com.garralin.ns.ai.base.chat.message;

import com.garralin.ns.ai.base.tool.http.AiHttpToolCallResult;

/**
 * @description: http请求结果消息
 */
public class AiHttpResultMessage extends AiMessage {


    public AiHttpResultMessage(AiHttpToolCallResult aiHttpToolCallResult) {
        this.setRole(AIMessageType.Http.getDesc());
        this.setHttpCallResult(aiHttpToolCallResult);
    }
}
