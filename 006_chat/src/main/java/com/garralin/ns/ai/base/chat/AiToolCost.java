/*
 * Elapsed milliseconds recorded for one named step, either a model request or a tool call.
 */
package com.garralin.ns.ai.base.chat;

import lombok.Data;

@Data
public class AiToolCost {
    private String toolName;
    private long cost;
}
