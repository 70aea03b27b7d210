package com.garralin.ns.ai.chat.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.ai.chat.entity.AiChatLog;
import com.garralin.ns.ai.chat.mapper.AiChatLogMapper;
import com.garralin.ns.ai.chat.service.AiChatLogService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * ai 日志记录 服务实现类
 * </p>
 *
 */
@Service
public class AiChatLogServiceImpl extends ServiceImpl<AiChatLogMapper, AiChatLog> implements AiChatLogService {

}
