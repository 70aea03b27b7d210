/*
 * Declares the operations of a chat model client. Blocking chat calls take either a single user
 * input or a message list, with optional tools and a tool context. A streaming call either returns
 * a Flux or pushes each message to a consumer, and a further call runs a tool. Log records go to a
 * consumer registered through setChatLogConsumer.
 */
package com.garralin.ns.ai.base.chat.client;

import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.dto.AiChatLogDTO;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolResult;

import java.util.List;
import java.util.function.Consumer;

import reactor.core.publisher.Flux;

public interface AiChatClient {
    /**
     * Does nothing by default, so an implementation that doesn't override it drops the log
     * consumer.
     */
    default void setChatLogConsumer(Consumer<AiChatLogDTO> logConsumer){

    }

    /**
     * 大模型进行对话
     * @param userInput
     * @return
     */
    AiChatResult chat(String userInput, AiToolContext aiToolContext);

    /**
     * 大模型进行对话
     * @param userInput
     * @param tools
     * @return
     */
    AiChatResult chat(String userInput, List<AiTool> tools, AiToolContext aiToolContext);

    /**
     * 大模型进行对话
     * @param messages
     * @param tools
     * @return
     */
    AiChatResult chat(List<AiMessage> messages, List<AiTool> tools, AiToolContext aiToolContext);

    AiChatResult chat(List<AiMessage> messages, AiToolContext aiToolContext, List<AiTool> tools, Consumer<AiMessage> messageConsumer);


    /**
     * 大模型进行对话
     * @param messages
     * @return
     */
    Flux<AiMessage> chatStream(List<AiMessage> messages);

    /**
     * 执行工具
     * @param messages
     * @param tool
     * @return
     */
    AiToolResult excuteTool(List<AiMessage> messages, AiToolContext aiToolContext,AiTool tool, Consumer<AiMessage> messageConsumer);

    /**
     * 大模型进行对话
     * @param messages
     */
    void chatStream(List<AiMessage> messages, Consumer<AiMessage> messageConsumer);
}
