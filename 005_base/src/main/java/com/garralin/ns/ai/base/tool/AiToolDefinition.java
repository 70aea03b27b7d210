/*
 * What a tool exposes: its name, its description and its input schema text.
 */
package com.garralin.ns.ai.base.tool;

/**
 * 工具定义, inputSchema为OpenAI工具格式的JSON
 */
public interface AiToolDefinition {
    String name();

    String description();

    String inputSchema();
}
