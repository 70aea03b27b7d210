/*
 * Final result of a remote tool call, taken from the Http-role message of the stream. param and
 * toolCallResult hold JSON text that AiHttpTool parses, and toolContext replaces the caller's
 * context.
 */
package com.garralin.ns.ai.base.tool.http;

import java.util.Map;

import lombok.Data;

@Data
public class AiHttpToolCallResult {
    private String  modelResult;
    private String  param;
    private String  toolCallResult;
    private Map<String, String> toolContext;
    /**
     * Boxed, so it can be absent from the message and read as null.
     */
    private  Boolean isReturn;

    public String getModelResult() {
        return modelResult;
    }
    public  String getParam() {
        return param;
    }

    public String getToolCallResult() {
        return toolCallResult;
    }

    public Map<String, String> getToolContext() {
        return toolContext;
    }
    public  Boolean getIsReturn() {
        return isReturn;
    }
    public void setModelResult(String modelResult) {
        this.modelResult = modelResult;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setToolCallResult(String toolCallResult) {
        this.toolCallResult = toolCallResult;
    }

    public void setToolContext(Map<String, String> toolContext) {
        this.toolContext = toolContext;
    }
    public  void setIsReturn(Boolean isReturn) {
        this.isReturn = isReturn;
    }
}
