/*
 * Holds the fields of a chat completion request: model, message list, tools and tool choice, two
 * keyword maps, and sampling settings that default to low randomness with streaming and thinking
 * off, with Lombok-generated accessors.
 */
package com.garralin.ns.ai.base.chat;

import com.garralin.ns.ai.base.chat.message.AiMessage;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class AiChatRequest {
    private String model;
    private List<AiMessage> messages;
    private List<Object> tools;
    private String tool_choice;
    private Map<String,Object> chat_template_kwargs;
    private Map<String,Object> extra_body;
    private boolean enable_thinking=false;
    private boolean stream=false;
    private double temperature=0.1;
    private double top_p=0.1;
    private double top_k=1;

    /**
     * Starts messages and both maps empty rather than null so callers can add to them directly;
     * tools and tool_choice stay null until set.
     */
    public AiChatRequest(){
        messages=new ArrayList<>();
        chat_template_kwargs=new HashMap<>();
        extra_body=new HashMap<>();
    }
}
