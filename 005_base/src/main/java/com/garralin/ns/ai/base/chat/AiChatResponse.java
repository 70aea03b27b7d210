/*
 * Holds the list of choices returned for a chat request, with Lombok accessors.
 */
package com.garralin.ns.ai.base.chat;

import lombok.Data;

import java.util.List;

@Data
public class AiChatResponse {
    private List<AiChatChoice> choices;
}
