/*
 * Converts the messages column between JSON text and a list of AiMessage with fastjson. The
 * MyBatis-Plus base handler calls parse on read and toJson on write.
 */
package com.garralin.ns.ai.chat.entity;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.garralin.ns.ai.base.chat.message.AiMessage;

import java.util.List;

/**
 * 消息列表与JSON文本互转
 */
public class AiMessageListTypeHandler extends AbstractJsonTypeHandler<List<AiMessage>> {
    @Override
    protected List<AiMessage> parse(String json) {
        return JSON.parseArray(json, AiMessage.class);
    }

    @Override
    protected String toJson(List<AiMessage> obj) {
        return JSON.toJSONString(obj);
    }
}
