/*
 * Exposes HTTP tool operations under /ai/tool by handing each request to the injected tool
 * execution service. The metadata endpoint returns the definition for a class name passed as a
 * query parameter. The call endpoint runs one tool call from a JSON body and wraps its result in a
 * RestResult. The stream endpoint hands back the service's Flux directly as server-sent events of
 * AiMessage, so no RestResult wrapping happens there. Exceptions thrown by the service propagate
 * out of the handlers unchanged.
 */
package com.garralin.ns.ai.base.controller;

import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.tool.http.AiHttpToolCallRequest;
import com.garralin.ns.ai.base.tool.http.AiHttpToolCallResult;
import com.garralin.ns.ai.base.tool.http.AiHttpToolDefinitionResponse;
import com.garralin.ns.ai.base.tool.http.AiHttpToolExcuteService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

@RestController
@CrossOrigin
@RequestMapping("/ai/tool")
public class AiToolController {

    @Autowired
    private AiHttpToolExcuteService aiHttpToolExcuteService;

    @GetMapping("metadata")
    public RestResult<AiHttpToolDefinitionResponse> definition(String classname) throws Exception {
        return RestResult.success(aiHttpToolExcuteService.getDefinition(classname));
    }

    @RequestMapping(value = "call", method = RequestMethod.POST)
    public RestResult<AiHttpToolCallResult> call(@RequestBody AiHttpToolCallRequest aiHttpToolCallRequest) throws Exception {
        return RestResult.success(aiHttpToolExcuteService.call(aiHttpToolCallRequest));
    }

    @RequestMapping(value = "/call/stream", method = RequestMethod.POST, produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<ServerSentEvent<AiMessage>> stream(@RequestBody AiHttpToolCallRequest aiHttpToolCallRequest) throws Exception {
        return aiHttpToolExcuteService.callStream(aiHttpToolCallRequest);
    }
}
