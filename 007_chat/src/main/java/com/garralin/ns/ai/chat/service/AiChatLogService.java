package com.garralin.ns.ai.chat.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.ai.chat.entity.AiChatLog;

/**
 * <p>
 * AI会话日志 服务类
 * </p>
 *
 */
public interface AiChatLogService extends IService<AiChatLog> {

}
