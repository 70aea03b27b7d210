package com.garralin.ns.ai.chat.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.ai.chat.entity.AiChat;

/**
 * <p>
 * AI会话表 服务类
 * </p>
 *
 */
public interface AiChatService extends IService<AiChat> {

}
