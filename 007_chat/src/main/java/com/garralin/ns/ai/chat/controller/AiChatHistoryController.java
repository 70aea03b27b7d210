/*
 * Handles chat messages under /ai/chat/detail: a POST endpoint sends a user's input to the service
 * and returns server-sent events, alongside the inherited CRUD endpoints. Ownership is enforced
 * through the parent session. checkHistory loads a message and passes its pid to checkOwner, which
 * loads the session through AiChatService and compares its owner with the current user. Blank ids
 * and records that do not exist yet are let through, so new messages can be created.
 */
package com.garralin.ns.ai.chat.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.ai.base.chat.dto.AiChatDTO;
import com.garralin.ns.ai.base.chat.message.AiMessage;
import com.garralin.ns.ai.base.controller.RestResult;
import com.garralin.ns.ai.chat.entity.AiChat;
import com.garralin.ns.ai.chat.entity.AiChatHistory;
import com.garralin.ns.ai.chat.service.AiChatHistoryService;
import com.garralin.ns.ai.chat.service.AiChatService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

@RestController
@CrossOrigin
@RequestMapping("/ai/chat/detail")
public class AiChatHistoryController extends BaseController<AiChatHistory, AiChatHistoryService>{
    /**
     * Used only to load parent sessions for the ownership check; the inherited service field
     * handles the messages themselves.
     */
    @Autowired
    private AiChatService aiChatService;

    public AiChatHistoryController(AiChatHistoryService aiChatHistoryService) {
        super(aiChatHistoryService, new AiChatHistory());
    }

    @RequestMapping(value = "/{pid}/stream",method = RequestMethod.POST,produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<ServerSentEvent<AiMessage>> streamData(@PathVariable String pid, @RequestBody AiChatDTO chatDTO) throws Exception {
        // The session is checked before the flux is built, so a rejected request fails at once
        // instead of emitting an error event.
        checkOwner(pid);
        return service.chatStream(pid, chatDTO);
    }

    @Override
    public RestResult<AiChatHistory> queryById(@PathVariable String id) throws Exception {
        checkHistory(id);
        return super.queryById(id);
    }

    @Override
    public RestResult<String> saveOrUpdate(@RequestBody AiChatHistory aiChatHistory) throws Exception {
        // Both the stored message's session and the submitted pid are checked. A message can
        // therefore neither be edited in another user's session nor moved into one.
        checkHistory(aiChatHistory.getId());
        checkOwner(aiChatHistory.getPid());
        return super.saveOrUpdate(aiChatHistory);
    }

    @Override
    public RestResult<String> saveOrUpdateBatch(@RequestParam(name = "keepUp", defaultValue = "true") Boolean keepUp, @RequestBody List<AiChatHistory> aiChatHistories) throws Exception {
        for (AiChatHistory aiChatHistory : aiChatHistories) {
            checkHistory(aiChatHistory.getId());
            checkOwner(aiChatHistory.getPid());
        }
        return super.saveOrUpdateBatch(keepUp, aiChatHistories);
    }

    @Override
    public RestResult<String> delete(@PathVariable String id) throws Exception {
        checkHistory(id);
        return super.delete(id);
    }

    @Override
    public RestResult<String> deleteBatch(@RequestParam String ids) throws Exception {
        // Each id is resolved to its session and checked before any row is deleted.
        for (String id : ids.split(",")) {
            checkHistory(id);
        }
        return super.deleteBatch(ids);
    }

    /**
     * 校验消息所属的会话属于当前用户，消息不存在时不校验。
     */
    private void checkHistory(String id) throws Exception {
        AiChatHistory aiChatHistory = StrUtil.isBlank(id) ? null : service.getById(id);
        // An unknown or blank message id yields a null pid, which checkOwner accepts.
        checkOwner(aiChatHistory == null ? null : aiChatHistory.getPid());
    }

    /**
     * 校验会话属于当前用户，会话不存在时不校验。
     */
    private void checkOwner(String pid) throws Exception {
        AiChat aiChat = StrUtil.isBlank(pid) ? null : aiChatService.getById(pid);
        Assert.isTrue(aiChat == null || getUserId().equals(aiChat.getUserId()), "无权操作该会话！");
    }
}
