/*
 * Message-history service that adds streamed chat output to the standard MyBatis-Plus operations.
 */
package com.garralin.ns.ai.chat.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.chat.entity.AiChatHistory;

import org.springframework.http.codec.ServerSentEvent;

import reactor.core.publisher.Flux;

/**
 * <p>
 * AI消息历史表 服务类
 * </p>
 *
 */
public interface AiChatHistoryService extends IService<AiChatHistory> {

    /**
     * Produces the server-sent events for chat input chatDTO within session pid; the controller
     * checks session ownership before calling it.
     */
    Flux<ServerSentEvent<AiMessage>> chatStream(String pid, AiChatDTO chatDTO);

}
