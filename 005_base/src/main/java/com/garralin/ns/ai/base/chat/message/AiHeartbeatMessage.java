/*
 * Content-free message tagged with the heartbeat role; content stays null.
 */
package com.garralin.ns.ai.base.chat.message;

/**
 * @description: 心跳消息
 */
public class AiHeartbeatMessage extends AiMessage{
    public AiHeartbeatMessage() {
        this.setRole(AIMessageType.Heartbeat.getDesc());
    }
}
