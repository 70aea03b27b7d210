/*
 * JSON payload posted by AiHttpTool: the tool's input text, the caller's string context map and
 * the tool class name the service should run. Hand-written accessors take precedence over the ones
 * @Data would generate.
 */
package com.garralin.ns.ai.base.tool.http;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class AiHttpToolCallRequest implements Serializable {
    String toolInput;
    Map<String, String> toolContext;
    String className;

    public String getToolInput() {
        return toolInput;
    }

    public Map<String, String> getToolContext() {
        return toolContext;
    }
    public  String getClassName() {
        return  className;
    }

    public void setToolInput(String toolInput) {
        this.toolInput = toolInput;
    }

    public void setToolContext(Map<String, String> toolContext) {
        this.toolContext = toolContext;
    }

    public void setClassName(String className) {
        this.className = className;
    }



}
