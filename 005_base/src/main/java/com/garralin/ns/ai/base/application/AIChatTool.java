/*
 * One tool entry of an application's configuration; children holds further AIChatTool entries, so
 * the tools form a tree.
 */
package com.garralin.ns.ai.base.application;

import java.util.List;

import lombok.Data;

/**
 * description: AI应用的工具配置, type见AIToolType <br>
 */
@Data
public class AIChatTool {
    private String type;
    private String name;
    private String desc;
    private String host;
    private String classname;
    private List<AIChatTool> children;
}
