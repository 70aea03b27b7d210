package com.garralin.ns.ai.chat.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.ai.chat.entity.AiChatLog;

/**
 * <p>
 * AI会话日志 Mapper 接口
 * </p>
 *
 */
public interface AiChatLogMapper extends BaseMapper<AiChatLog> {

}
