/*
 * A tool definition held as plain name, description and inputSchema fields. The copying
 * constructor calls each method of the given definition once; the no-argument constructor leaves
 * every field null.
 */
package com.garralin.ns.ai.base.tool.http;

import com.garralin.ns.ai.base.tool.AiToolDefinition;

import lombok.Data;

/**
 * 远程工具的定义
 */
@Data
public class AiHttpToolDefinitionResponse {
    private String name;
    private String description;
    private String inputSchema;

    public AiHttpToolDefinitionResponse() {
    }

    public AiHttpToolDefinitionResponse(AiToolDefinition definition) {
        this.name = definition.name();
        this.description = definition.description();
        this.inputSchema = definition.inputSchema();
    }
}
