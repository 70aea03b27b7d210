/*
 * Contract for running a tool by class name: fetch its definition, call it once, or stream its
 * messages as server-sent events.
 */
package com.garralin.ns.ai.base.tool.http;

import com.garralin.ns.ai.base.chat.message.AiMessage;

import org.springframework.http.codec.ServerSentEvent;

import reactor.core.publisher.Flux;

public interface AiHttpToolExcuteService {
    AiHttpToolDefinitionResponse getDefinition(String className);
    AiHttpToolCallResult call(AiHttpToolCallRequest request);

    Flux<ServerSentEvent<AiMessage>> callStream(AiHttpToolCallRequest request);

}
