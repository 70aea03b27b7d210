/*
 * yhxz tool result holding message text and an FzxzTask; the no-argument constructor uses
 * YhxzTool.TOOL_NAME, and the other takes any tool name.
 */
package com.garralin.ns.ai.tool.yhxz;

import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 辅助选址结果: 参数消息(toolName yhxzParam)或任务结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class YhxzToolResult extends AiToolCallResult {
    private String message;
    private FzxzTask task;

    public YhxzToolResult() {
        super(YhxzTool.TOOL_NAME);
    }

    public YhxzToolResult(String toolName) {
        super(toolName);
    }
}
