/*
 * Extends the generic MyBatis-Plus service for history rows and declares the chat operations, each
 * keyed by a chat id. One chat overload returns a complete AiChatResult, while the other chat
 * variants, chatStream, chatTest and znwd return Flux streams of server-sent events. znfx and test
 * run tasks, queryFirst looks up by a parent id, and file preview writes straight to the HTTP
 * response.
 */
package com.garralin.ns.smart.agi.service;

import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.ai.base.chat.AiChatResult;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.smart.agi.entity.AgiAnalysisHistory;
import com.garralin.ns.smart.agi.vo.AgiTaskResult;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.codec.ServerSentEvent;

import reactor.core.publisher.Flux;

/**
 * (AgiAnalysisHistory)表服务接口
 *
 */
public interface AgiAnalysisHistoryService extends IService<AgiAnalysisHistory> {
    List<AgiAnalysisHistory> frontChat(String chatId, JSONObject params);

    void znfx(String chatId, String id);

    AiChatResult chat(String chatId, String content, String topic);
    Flux<ServerSentEvent<AiMessage>> chatStream(String chatId, String content, String topic);
    /**
     * This overload shares the name of the three-argument chat but takes only two Strings and
     * returns a stream of string events instead of a finished result.
     */
    Flux<ServerSentEvent<String>> chat(String chatId, String id);
    Flux<ServerSentEvent<String>> chatTest(String chatId, String id);

    Flux<ServerSentEvent<String>> znwd(String chatId, String id);

    void znwdFilePreview(HttpServletResponse response, String path, String id);

    AgiAnalysisHistory queryFirst(String pid);

    AgiTaskResult test(JSONObject params);

    String voiceOutput(String id, String type, String message);
}
