package com.garralin.ns.ai.chat.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.ai.chat.entity.AiChat;

/**
 * <p>
 * AI会话表 Mapper 接口
 * </p>
 *
 */
public interface AiChatMapper extends BaseMapper<AiChat> {

}
