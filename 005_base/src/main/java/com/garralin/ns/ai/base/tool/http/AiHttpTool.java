/*
 * Runs a tool hosted by a remote service over HTTP. call posts the tool input, the class name and
 * the current context as JSON to the host's streaming endpoint, then reads server-sent events as
 * AiMessage objects. Ordinary messages go to the consumer, while the Http-role message is kept as
 * the final call result. That result becomes an AiToolResult, and its context replaces the
 * caller's context.
 */
package com.garralin.ns.ai.base.tool.http;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.ai.base.RefObject;
import com.garralin.ns.ai.base.chat.message.AIMessageType;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolDefinition;
import com.garralin.ns.ai.base.tool.AiToolResult;
import com.garralin.ns.ai.base.tool.Void.AiVoidToolParam;

import java.util.Map;
import java.util.function.Consumer;

import lombok.Data;

import org.springframework.http.MediaType;
import org.springframework.web.reactive.function.client.WebClient;

@Data
public class AiHttpTool implements AiTool {
    private String host;

    private String classname;

    private Map<String, String> headerMap;

    public AiHttpTool(String host, String classname, Map<String, String> headerMap) {
        this.host = host;
        this.classname = classname;
        this.headerMap = headerMap;
    }

    @Override
    public AiToolDefinition getToolDefinition() {
        return new AiHttpToolDefinitionRequest(host, classname, headerMap);
    }

    @Override
    public AiToolResult call(String toolInput, AiToolContext aiToolContext, Consumer<AiMessage> aiMessageConsumer) {
        String url = host + "/ai/tool/call/stream";

        AiHttpToolCallRequest toolCallRequest = new AiHttpToolCallRequest();
        toolCallRequest.setToolContext(aiToolContext.getContext());
        toolCallRequest.setClassName(classname);
        toolCallRequest.setToolInput(toolInput);
        String json = JSONUtil.toJsonStr(toolCallRequest);

        // A new client is built for each call, with the configured headers set as defaults on
        // every request; a null header map sends none.
        WebClient.Builder builder = WebClient.builder();
        if(headerMap != null) {
            for (Map.Entry<String, String> kv : headerMap.entrySet()) {
                builder.defaultHeader(kv.getKey(), kv.getValue());
            }
        }
        // Holds the Http-role result set inside the stream callback; if several arrive, the last
        // one wins.
        RefObject<AiHttpToolCallResult> refObject = new RefObject<>();
        WebClient webClient = builder.build();
        // Http-role messages carry the final call result; all others are forwarded to the consumer
        webClient
                .post()
                .uri(url)
                .contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.TEXT_EVENT_STREAM)
                .bodyValue(json)
                .retrieve()
                .bodyToFlux(AiMessage.class)
                .map(aiMessage -> {
                    try {
                        if(aiMessage.getRole().equalsIgnoreCase(AIMessageType.Http.getDesc())) {
                            refObject.set(aiMessage.getHttpCallResult());
                        }
                        else {
                            if(aiMessageConsumer != null) {
                                aiMessageConsumer.accept(aiMessage);
                            }
                        }
                        return aiMessage;
                    }
                    catch (Exception E) {
                        // Wrapping in RuntimeException makes a consumer failure abort the stream
                        // and surface from blockLast.
                        throw new RuntimeException(E);
                    }
                })
                .blockLast();
        AiHttpToolCallResult restResult = refObject.get();
        // A stream with no Http-role message yields no result.
        if(restResult == null)
            return null;
        String modelResult = restResult.getModelResult();
        // toolCallResult and param arrive as JSON text and are parsed here into a JSONObject and
        // an AiVoidToolParam.
        JSONObject callResult = JSONObject.parseObject(restResult.getToolCallResult());
        AiVoidToolParam voidToolParam = JSONObject.parseObject(restResult.getParam(), AiVoidToolParam.class);
        AiToolResult aiToolResult = new AiToolResult(modelResult, callResult, voidToolParam);
        aiToolResult.setReturn(restResult.getIsReturn());
        // The remote side may change the context; its returned map replaces the local one.
        aiToolContext.setContext(restResult.getToolContext());
        return aiToolResult;
    }
}
