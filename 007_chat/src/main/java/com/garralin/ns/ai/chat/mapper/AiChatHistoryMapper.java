package com.garralin.ns.ai.chat.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.ai.chat.entity.AiChatHistory;

/**
 * <p>
 * AI消息历史表 Mapper 接口
 * </p>
 *
 */
public interface AiChatHistoryMapper extends BaseMapper<AiChatHistory> {

}
