/*
 * Builds a new OpenAIClient with a fixed endpoint, key and model name on each call.
 */
package com.garralin.ns.ai.base.chat;

public class ChatClientFactory {

    public static AiChatClient getChatClient(String model){
        return new OpenAIClient(
                "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions",
                "YOUR_API_KEY",
                "qwen-plus-latest");
    }
}
