package com.garralin.ns.ai.chat.controller;

import com.garralin.ns.ai.base.controller.RestResult;
import com.garralin.ns.ai.chat.entity.AiChat;
import com.garralin.ns.ai.chat.service.AiChatService;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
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
        aiChat.setUserId(getUserId());
        return super.saveOrUpdate(aiChat);
    }

}
