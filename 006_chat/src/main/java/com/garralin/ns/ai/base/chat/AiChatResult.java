/*
 * Holds the outcome of one chat call: the final reply text, tool results, per-step timings and the
 * messages appended during the call.
 */
package com.garralin.ns.ai.base.chat;

import com.garralin.ns.ai.base.tool.AiToolResult;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AiChatResult {
    private String content;
    private List<AiToolResult> toolResults=new ArrayList<>();
    private List<AiMessage> messages;
    private List<AiToolCost> toolCosts;
}
