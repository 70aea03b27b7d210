/*
 * Chat entry points of increasing control: a single user string, optional tools, a full message
 * history, and a consumer that receives messages as they are produced.
 */
package com.garralin.ns.ai.base.chat;

import com.garralin.ns.ai.base.tool.AiToolCallback;

import java.util.List;
import java.util.function.Consumer;

public interface AiChatClient {

    AiChatResult chat(String userInput);

    AiChatResult chat(String userInput,List<AiToolCallback> tools);

    AiChatResult chat(List<AiMessage> messages, List<AiToolCallback> tools);

    AiChatResult chat(List<AiMessage> messages,List<AiToolCallback> tools, Consumer<AiMessage> messageConsumer);
}
