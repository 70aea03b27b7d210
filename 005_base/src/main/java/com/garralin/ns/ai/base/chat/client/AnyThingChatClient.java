/*
 * Streams chat replies from a workspace thread on a remote chat server reached with a bearer key.
 * getStream takes the last message and first posts a request that creates a thread named and
 * slugged after that message's user id. It then posts the message text to that thread's
 * stream-chat endpoint and maps each server-sent event into an assistant message, appending text
 * chunks to the shared running total. The base URL, key and workspace slug are fixed at
 * construction.
 */
package com.garralin.ns.ai.base.chat.client;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.ai.base.RefObject;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.message.AiAssistantMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;

import java.util.List;
import java.util.function.Consumer;

import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;

/**
 * anythingllm 智能体应用
 *
 */
public class AnyThingChatClient extends BaseChatClient implements AiChatClient {
    private final String url;
    private final String key;
    private final String space;

    public AnyThingChatClient(String url, String key, String space) {
        this.url = url;
        this.key = key;
        this.space = space;
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages, List<AiTool> tools, AiToolContext aiToolContext) {
        return null;
    }

    @Override
    public AiChatResult chat(List<AiMessage> messages, AiToolContext aiToolContext, List<AiTool> tools, Consumer<AiMessage> messageConsumer) {
        return null;
    }

    @Override
    protected Flux<AiMessage> getStream(List<AiMessage> messages, RefObject<StringBuilder> totalText) {
        // Only the last message is sent, so earlier messages in the list don't reach the server,
        // and an empty list throws here.
        AiMessage aiMessage=messages.get(messages.size()-1);
        // The thread is created synchronously when getStream runs, before the returned Flux is
        // subscribed.
        String slug= createChat(aiMessage);
        WebClient client = WebClient.builder()
                .baseUrl(url) // 设置基础 URL
                .defaultHeader("Authorization", "Bearer "+key) // 可选的默认头部
                .build();
        JSONObject json = new JSONObject();
        json.put("message", aiMessage.getContent());
        json.put("mode", "chat");
        return client.post()
                .uri(String.format("/workspace/%s/thread/%s/stream-chat",space,slug)) // 设置请求 URI
                .contentType(MediaType.APPLICATION_JSON) // 设置 Content-Type
                .accept(MediaType.TEXT_EVENT_STREAM) // 设置 Accept，表明期望的响应类型为 event-stream
                .bodyValue(JSON.toJSONString(json)) // 设置请求体
                .retrieve() // 获取响应流
                .bodyToFlux(String.class)
                .map(f->convert2AiMessage(f,totalText));
    }


    /**
     * Events of type textResponseChunk yield their textResponse text, which is added to totalText,
     * and every other event becomes an empty assistant message. Both kinds are marked to be
     * returned but not stored, leaving storage to the combined message that
     * BaseChatClient.chatStream sends at the end.
     */
    private AiMessage convert2AiMessage(String chunk, RefObject<StringBuilder> totalText) {
        JSONObject object=JSON.parseObject(chunk);
        String type=object.getString("type");
        if ("textResponseChunk".equals(type)){
            String text=object.getString("textResponse");
            totalText.get().append(text);
            AiAssistantMessage aiAssistantMessage=new AiAssistantMessage(text);
            aiAssistantMessage.setIsStore(false);
            aiAssistantMessage.setIsReturn(true);
            return aiAssistantMessage;
        }
        AiAssistantMessage aiAssistantMessage=new AiAssistantMessage("");
        aiAssistantMessage.setIsStore(false);
        aiAssistantMessage.setIsReturn(true);
        return aiAssistantMessage;
    }

    /**
     * Returns the user id as the slug without reading the response, so the stream request targets
     * that slug whatever the create call returned.
     */
    private String createChat(AiMessage message){
        String userId=message.getUserId();
        JSONObject object=new JSONObject();
        object.put("name",userId);
        object.put("slug",userId);
        String curl=url+"/workspace/"+space+"/thread/new";
        HttpUtil.createPost(curl)
                .header("Authorization","Bearer "+key)
                .body(object.toJSONString())
                .execute();
        return userId;
    }
}
