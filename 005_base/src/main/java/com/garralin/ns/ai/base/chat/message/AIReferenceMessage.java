/*
 * An AiMessage that carries knowledge-base references, marked with the role text taken from
 * AIMessageType.Reference.
 */
package com.garralin.ns.ai.base.chat.message;

import com.garralin.ns.ai.base.application.AIReference;

import java.util.List;

/**
 * @description: 知识库引用消息
 */
public class AIReferenceMessage extends AiMessage {
    public AIReferenceMessage(List<AIReference> references) {
        this.setRole(AIMessageType.Reference.getDesc());
        this.setReferences(references);
    }
}
