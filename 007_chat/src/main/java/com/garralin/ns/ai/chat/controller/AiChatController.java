/*
 * Exposes the generic CRUD endpoints of BaseController for chat sessions under /ai/chat. Every
 * save, single read and delete is limited to sessions owned by the user that getUserId returns.
 * Saves stamp the current user as owner before the ownership check. Batch operations check every
 * element before passing the whole list to the base class, so one foreign id rejects the batch
 * before anything is written.
 */
package com.garralin.ns.ai.chat.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.ai.base.controller.RestResult;
import com.garralin.ns.ai.chat.entity.AiChat;
import com.garralin.ns.ai.chat.service.AiChatService;

import java.util.List;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * AiChatController 类是处理 AI 聊天相关请求的控制器。
 * 它继承自 BaseController 类，继承了一些常用的请求处理方法。
 */
@RestController
@CrossOrigin
@RequestMapping("/ai/chat")
public class AiChatController extends BaseController<AiChat, AiChatService> {

    /**
     * 构造函数，用于初始化 AiChatService 实例。
     * @param aiChatService AiChatService 实例，用于处理 AI 聊天业务逻辑。
     */
    public AiChatController(AiChatService aiChatService) {
        super(aiChatService, new AiChat());
    }

    /**
     * 重写 saveOrUpdate 方法，用于保存或更新 AiChat 对象。
     * @param aiChat AiChat 对象，要保存或更新的聊天数据。
     * @return RestResult<String> 类型，包含操作结果信息。
     * @throws Exception 可能抛出的异常。
     */
    @Override
    public RestResult<String> saveOrUpdate(@RequestBody AiChat aiChat) throws Exception
    {
        // The owner is overwritten with the current user, so a client cannot assign a session to
        // someone else; checkOwner then compares against the stored record, not this value.
        aiChat.setUserId(getUserId());
        checkOwner(aiChat.getId());
        return super.saveOrUpdate(aiChat);
    }

    /**
     * 重写 saveOrUpdateBatch 方法，每个会话都归当前用户，且只能修改当前用户的会话。
     */
    @Override
    public RestResult<String> saveOrUpdateBatch(@RequestParam(name = "keepUp", defaultValue = "true") Boolean keepUp, @RequestBody List<AiChat> aiChats) throws Exception
    {
        for (AiChat aiChat : aiChats) {
            aiChat.setUserId(getUserId());
            checkOwner(aiChat.getId());
        }
        return super.saveOrUpdateBatch(keepUp, aiChats);
    }

    @Override
    public RestResult<AiChat> queryById(@PathVariable String id) throws Exception
    {
        checkOwner(id);
        return super.queryById(id);
    }

    @Override
    public RestResult<String> delete(@PathVariable String id) throws Exception
    {
        checkOwner(id);
        return super.delete(id);
    }

    @Override
    public RestResult<String> deleteBatch(@RequestParam String ids) throws Exception
    {
        // Each comma-separated id is checked before any deletion, so a single id owned by another
        // user fails the request with nothing removed by this call.
        for (String id : ids.split(",")) {
            checkOwner(id);
        }
        return super.deleteBatch(ids);
    }

    /**
     * 校验会话属于当前用户，会话不存在时不校验。
     * @param id 会话ID
     */
    private void checkOwner(String id) throws Exception
    {
        // A blank id, or an id with no stored session, skips the check, which lets new sessions be
        // created. For example, id "abc" owned by user 2 while user 1 is logged in fails the
        // assertion with an IllegalArgumentException.
        AiChat aiChat = StrUtil.isBlank(id) ? null : service.getById(id);
        Assert.isTrue(aiChat == null || getUserId().equals(aiChat.getUserId()), "无权操作该会话！");
    }

}
