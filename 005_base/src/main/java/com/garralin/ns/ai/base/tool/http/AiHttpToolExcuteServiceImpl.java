/*
 * Runs AiTool implementations chosen by class name for remote HTTP callers: it can return a tool's
 * definition, a single blocking call result, or a stream of server-sent events. Each request loads
 * the named class, checks that it is an AiTool and builds a new instance, so no tool object is
 * reused between requests. If the request context holds a chat DTO under "TOOL_CALL_CHAT_DTO", a
 * chat client built from it is attached to the context before the tool runs. Results are flattened
 * into AiHttpToolCallResult, with the parameters and the call result serialized to JSON strings.
 */
package com.garralin.ns.ai.base.tool.http;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.ai.base.AiChatClientUtil;
import com.garralin.ns.ai.base.chat.client.AiChatClient;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.chat.message.AIMessageType;
import com.garralin.ns.ai.base.chat.message.AiHttpResultMessage;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.AiTool;
import com.garralin.ns.ai.base.tool.AiToolContext;
import com.garralin.ns.ai.base.tool.AiToolResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.http.codec.ServerSentEvent;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class AiHttpToolExcuteServiceImpl implements AiHttpToolExcuteService {

    public AiHttpToolExcuteServiceImpl(){
    }

    /**
     * Loads the class with initialize set to false, so its static initializers do not run until an
     * instance is created. A class that does not implement AiTool is rejected with
     * IllegalArgumentException before any instance exists.
     */
    private static Class<?> loadToolClass(String classname) throws ClassNotFoundException {
        Class<?> clazz = Class.forName(classname, false, AiHttpToolExcuteServiceImpl.class.getClassLoader());
        if (!AiTool.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(String.format("Class %s is not an AiTool", classname));
        }
        return clazz;
    }

    @Override
    public AiHttpToolDefinitionResponse getDefinition(String classname) {
        try {
            Class<?> clazz = loadToolClass(classname);
            // newInstance needs an accessible no-argument constructor. Any failure here, or from
            // loadToolClass, is caught below.
            AiTool aiTool = (AiTool)clazz.newInstance();

            AiHttpToolDefinitionResponse definition = new AiHttpToolDefinitionResponse(aiTool.getToolDefinition());
            return definition;
        } catch (Exception e){
            // Every failure, including a non-AiTool class, becomes a RuntimeException whose
            // message names the class.
            throw new RuntimeException(String.format("远程AI工具【%s】初始化有误，请核查", classname), e);
        }
    }

    @Override
    public AiHttpToolCallResult call(AiHttpToolCallRequest toolCallRequest) {
        try {
            Class<?> clazz = loadToolClass(toolCallRequest.getClassName());
            AiTool aiTool = (AiTool)clazz.newInstance();

            AiToolContext aiToolContext = new AiToolContext(toolCallRequest.getToolContext());
            AiChatDTO aiChatDTO = aiToolContext.get("TOOL_CALL_CHAT_DTO", AiChatDTO.class);

            // The chat client is attached only when a DTO is present. Without one, the tool runs
            // with a context that has no client set here.
            if(aiChatDTO!=null) {
                AiChatClient aiChatClient = AiChatClientUtil.getChatClient(aiChatDTO);
                aiToolContext.setChatClient(aiChatClient);
            }

            // Passing a null message consumer means nothing is streamed. The whole outcome comes
            // back in the returned result.
            AiToolResult aiToolResult = aiTool.call(toolCallRequest.getToolInput(), aiToolContext, null);

            AiHttpToolCallResult aiHttpToolCallResult = new AiHttpToolCallResult();
            aiHttpToolCallResult.setModelResult(aiToolResult.getModelResult());
            aiHttpToolCallResult.setParam(JSON.toJSONString(aiToolResult.getToolParam()));
            aiHttpToolCallResult.setToolCallResult(JSON.toJSONString(aiToolResult.getCallResult()));
            // The context map is returned so that any entries the tool changed reach the caller.
            aiHttpToolCallResult.setToolContext(aiToolContext.getContext());
            aiHttpToolCallResult.setIsReturn(aiToolResult.getReturn());

            return aiHttpToolCallResult;
        } catch (Exception e){
            throw new RuntimeException(String.format("远程AI工具【%s】执行有误，请核查", toolCallRequest.getClassName()), e);
        }
    }

    /**
     * Does the same loading and context setup as call, but forwards messageConsumer so the tool
     * can push intermediate messages. callStream uses it. Failures are wrapped without the class
     * name.
     */
    protected AiToolResult chat(AiHttpToolCallRequest aiHttpToolCallRequest, Consumer<AiMessage> messageConsumer) {

        AiToolResult aiToolResult = null;

        try {
            Class<?> clazz = loadToolClass(aiHttpToolCallRequest.getClassName());
            AiTool aiTool = (AiTool)clazz.newInstance();

            AiToolContext aiToolContext = new AiToolContext(aiHttpToolCallRequest.getToolContext());
            AiChatDTO aiChatDTO = aiToolContext.get("TOOL_CALL_CHAT_DTO", AiChatDTO.class);

            if(aiChatDTO!=null) {
                AiChatClient aiChatClient = AiChatClientUtil.getChatClient(aiChatDTO);
                aiToolContext.setChatClient(aiChatClient);
            }

            aiToolResult = aiTool.call(aiHttpToolCallRequest.getToolInput(), aiToolContext, messageConsumer);
        } catch (Exception e)  {
            throw new RuntimeException(e);
        }

        return aiToolResult;
    }

    @Override
    public Flux<ServerSentEvent<AiMessage>> callStream(AiHttpToolCallRequest aiHttpToolCallRequest) {
        try {
            Flux<AiMessage> aiMessageFlux = Flux
                    .create((e) -> ThreadUtil.execute(() -> {
                        // This context is built only to read the session id and the returned
                        // context. The chat method builds its own context for the tool.
                        AiToolContext aiToolContext = new AiToolContext(aiHttpToolCallRequest.getToolContext());
                        String sessionId = aiToolContext.get("TOOL_CALL_CHAT_SESSIONID", String.class);

                        List<AiMessage> aiMessages = new ArrayList<>();

                        try {
                            // Each intermediate message is stamped with the session id before
                            // being pushed downstream.
                            AiToolResult aiToolResult = chat(aiHttpToolCallRequest, (message) -> {
                                message.setSessionId(sessionId);
                                e.next(message);
                            });

                            AiHttpToolCallResult aiHttpToolCallResult = new AiHttpToolCallResult();
                            aiHttpToolCallResult.setModelResult(aiToolResult.getModelResult());
                            aiHttpToolCallResult.setParam(JSON.toJSONString(aiToolResult.getToolParam()));
                            aiHttpToolCallResult.setToolContext(aiToolContext.getContext());
                            aiHttpToolCallResult.setToolCallResult(JSON.toJSONString(aiToolResult.getCallResult()));
                            aiHttpToolCallResult.setIsReturn(aiToolResult.getReturn());

                            // This final event comes after all intermediate messages and carries
                            // the same flattened fields that call returns.
                            AiHttpResultMessage aiHttpResultMessage = new AiHttpResultMessage(aiHttpToolCallResult);
                            aiHttpResultMessage.setSessionId(sessionId);
                            e.next(aiHttpResultMessage);
                        } catch (Exception exception) {
                            exception.printStackTrace();

                            AiMessage errorMessage = new AiMessage();
                            errorMessage.setSessionId(sessionId);
                            errorMessage.setContent(exception.getMessage());
                            errorMessage.setRole(AIMessageType.Assistant.getDesc());
                            errorMessage.setState(-1);

                            aiMessages.add(errorMessage);
                            e.next(errorMessage);
                        } finally {
                            // Runs on both the success and the failure path, so each subscriber
                            // sees completion.
                            e.complete();
                        }
                    }));

            // Each message becomes the data of one server-sent event. Errors that reach this point
            // are printed and rethrown wrapped.
            return aiMessageFlux.map(data -> ServerSentEvent.builder(data).build())
                    .onErrorResume(throwable -> {
                        throwable.printStackTrace();
                        throw new RuntimeException(throwable);
                    });
        } catch (Exception e){
            throw new RuntimeException(String.format("远程AI工具【%s】执行有误，请核查", aiHttpToolCallRequest.getClassName()), e);
        }
    }
}
