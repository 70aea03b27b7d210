/*
 * Reduces the two string overloads to the message-list form, so subclasses implement only that
 * form and the consumer variant.
 */
package com.garralin.ns.ai.base.chat;

import com.garralin.ns.ai.base.tool.AiToolCallback;

import java.util.ArrayList;
import java.util.List;

public abstract  class BaseChatClient implements AiChatClient {

    @Override
    public AiChatResult chat(String userInput) {
        // Tools may be null here, so every subclass must accept a null tool list.
        return chat(userInput, null);
    }

    @Override
    public AiChatResult chat(String userInput,List<AiToolCallback> tools) {
        List<AiMessage> messages=new ArrayList<>();
        AiMessage message = new AiMessage();
        message.setRole("user");
        message.setContent(userInput);
        messages.add(message);
        return chat(messages,tools);
    }

    @Override
    public abstract AiChatResult chat(List<AiMessage> messages,List<AiToolCallback> tools);


}
