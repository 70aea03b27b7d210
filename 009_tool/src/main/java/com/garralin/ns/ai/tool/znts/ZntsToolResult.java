/*
 * znts tool result holding message text and a CloudQueryTask; the no-argument constructor takes
 * ZntsToolDefinition.TOOL_NAME, and the other takes any tool name.
 */
package com.garralin.ns.ai.tool.znts;

import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 智能图审结果: 参数消息(toolName zntsParam)或任务结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZntsToolResult extends AiToolCallResult {
    private String message;
    private CloudQueryTask task;

    public ZntsToolResult() {
        super(ZntsToolDefinition.TOOL_NAME);
    }

    public ZntsToolResult(String toolName) {
        super(toolName);
    }
}
