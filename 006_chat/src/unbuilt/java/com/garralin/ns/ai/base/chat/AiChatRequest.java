/*
 * Request body serialized to JSON for the chat endpoint; tools holds the parsed tool schema
 * objects.
 */
package com.garralin.ns.ai.base.chat;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AiChatRequest {
    private String model;
    private List<AiMessage> messages=new ArrayList<>();
    private List<Object> tools;
    private String tool_choice;
}
