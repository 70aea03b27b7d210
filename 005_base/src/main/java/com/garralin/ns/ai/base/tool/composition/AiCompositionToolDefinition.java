/*
 * Gives a fixed name and description to the no-input tool definition. The inherited schema is
 * therefore a function whose parameters have an empty properties object.
 */
package com.garralin.ns.ai.base.tool.composition;

import com.garralin.ns.ai.base.tool.Void.AiVoidToolDefinition;

/**
 * 组合工具定义, 无输入参数
 */
public class AiCompositionToolDefinition extends AiVoidToolDefinition {
    private final String name;
    private final String description;

    public AiCompositionToolDefinition(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String description() {
        return description;
    }
}
