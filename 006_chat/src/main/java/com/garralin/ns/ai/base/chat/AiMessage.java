/*
 * One conversation entry sent to the model; OpenAIClient serializes these objects directly, so
 * their field names become the JSON keys.
 */
package com.garralin.ns.ai.base.chat;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AiMessage implements Serializable {
    private String sessionId;
    private String role;
    private Object content;
    private String tool_call_id;
    private List<AiToolCall> tool_calls;
    private int state=1;
    private Object tool_call_result;
}
