/*
 * Carries one logged chat exchange: the question and answer, chat and tool costs, the tool call's
 * name, parameters and result, and any error.
 */
package com.garralin.ns.ai.base.chat.dto;

import lombok.Data;

@Data
public class AiChatLogDTO {
    private String question;
    private String answer;
    private Long chatCost;
    private Long toolCost;
    private String toolName;
    private String toolParams;
    private String toolResult;
    private String errorMsg;
}
