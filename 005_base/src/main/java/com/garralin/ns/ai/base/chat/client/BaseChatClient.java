/*
 * Supplies the shared plumbing for chat clients: an optional log consumer, wrappers that turn a
 * single user input into a one-message list for the abstract message-list chat, and two streaming
 * entry points built on the subclass's getStream. getStream receives a running text buffer to
 * which subclasses append each text chunk. The consumer form of chatStream reads that buffer after
 * the stream ends and sends one combined message.
 */
package com.garralin.ns.ai.base.chat.client;

import com.garralin.ns.ai.base.RefObject;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.dto.AiChatLogDTO;
import com.garralin.ns.ai.base.chat.message.AIMessageType;
import com.garralin.ns.ai.base.chat.message.AiAssistantMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import reactor.core.publisher.Flux;

public abstract class BaseChatClient implements AiChatClient {
    private Consumer<AiChatLogDTO> logConsumer;
    @Override
    public void setChatLogConsumer(Consumer<AiChatLogDTO> logConsumer){
        this.logConsumer=logConsumer;
    }

    /**
     * Skips logging silently when no consumer has been set.
     */
    protected void logInvoke(AiChatLogDTO aiChatLogDTO){
        if (logConsumer!=null){
            logConsumer.accept(aiChatLogDTO);
        }
    }

    @Override
    public AiChatResult chat(String userInput, AiToolContext aiToolContext) {
        // Passes a null tool list on to the three-argument overload.
        return chat(userInput,null,aiToolContext);
    }

    @Override
    public AiChatResult chat(String userInput, List<AiTool> tools, AiToolContext aiToolContext) {
        List<AiMessage> messages = new ArrayList<>();
        // The user input becomes a single message with the User role; no other messages are added.
        AiMessage message=new AiMessage();
        message.setRole(AIMessageType.User.getDesc());
        message.setContent(userInput);
        messages.add(message);
        return chat(messages,tools,aiToolContext);
    }

    @Override
    public abstract AiChatResult chat(List<AiMessage> messages, List<AiTool> tools, AiToolContext aiToolContext);
    @Override
    public Flux<AiMessage> chatStream(List<AiMessage> messages) {
        RefObject<StringBuilder> totalText = new RefObject<>(new StringBuilder());
        return getStream(messages,totalText);
    }

    @Override
    public AiToolResult excuteTool(List<AiMessage> messages, AiToolContext aiToolContext, AiTool tool, Consumer<AiMessage> messageConsumer) {
        return null;
    }

    /**
     * 流式大模型调用
     * @param messages
     * @param messageConsumer
     */
    @Override
    public void chatStream(List<AiMessage> messages, Consumer<AiMessage> messageConsumer) {
        // A null consumer returns before getStream is called, so no request is made.
        if (messageConsumer==null) {return;};
        RefObject<StringBuilder> totalText = new RefObject<>(new StringBuilder());
        RefObject<AiMessage> aiMessageRefObject=new RefObject<>();
        // Reference-role messages are held back, with only the latest one kept, while every other
        // message goes to the consumer as it arrives.
        Flux<AiMessage> flux=getStream(messages,totalText).map(aiMessage -> {
            if (aiMessage.getRole().equalsIgnoreCase(AIMessageType.Reference.getDesc())){
                aiMessageRefObject.set(aiMessage);
            }else {
                messageConsumer.accept(aiMessage);
            }
            return aiMessage;
        });
        // Blocks the calling thread until the stream completes, so totalText holds the full reply
        // when the final message is built; an error in the stream is thrown from here.
        flux.blockLast();
        AiAssistantMessage aiAssistantMessage=new AiAssistantMessage(totalText.get().toString());
        aiAssistantMessage.setIsReturn(false);
        aiAssistantMessage.setIsStore(true);
        //最终store返回true所以之前的aiMessage中is_store设置为false
        messageConsumer.accept(aiAssistantMessage);
        // The held reference message is sent last, after the combined text.
        if (aiMessageRefObject.get()!=null){
            messageConsumer.accept(aiMessageRefObject.get());
        }
    }

    protected abstract Flux<AiMessage> getStream(List<AiMessage> messages, RefObject<StringBuilder> totalText);
}
