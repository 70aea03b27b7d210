package com.garralin.ns.ai.chat.controller;

import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.chat.entity.AiChatHistory;
import com.garralin.ns.ai.chat.service.AiChatHistoryService;

import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

@RestController
@CrossOrigin
@RequestMapping("/ai/chat/detail")
public class AiChatHistoryController extends BaseController<AiChatHistory, AiChatHistoryService>{
    public AiChatHistoryController(AiChatHistoryService aiChatHistoryService) {
        super(aiChatHistoryService, new AiChatHistory());
    }

    @RequestMapping(value = "/{pid}/stream",method = RequestMethod.POST,produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<ServerSentEvent<AiMessage>> streamData(@PathVariable String pid, @RequestBody AiChatDTO chatDTO) {
        return service.chatStream(pid, chatDTO);
    }
}
