/*
 * Input of one chat request. extraInfo and applications start as empty collections, so readers
 * need no null check unless a caller sets them to null.
 */
package com.garralin.ns.ai.base.chat.dto;

import com.garralin.ns.ai.base.application.AIApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * description: 对话参数, topic为应用名称 <br>
 */
@Data
public class AiChatDTO {
    private String topic;
    private String chatModel;
    private String knowledgeName;
    private String message;
    private Map<String, Object> extraInfo = new HashMap<>();
    private List<AIApplication> applications = new ArrayList<>();
}
