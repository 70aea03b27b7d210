/*
 * Outcome of a tool call: the text for the model, the raw result object, the input parameters, and
 * two flags that both default to true.
 */
package com.garralin.ns.ai.base.tool;

public class AiToolResult {
    public Boolean getReturn() {
        return isReturn;
    }

    public void setReturn(Boolean aReturn) {
        isReturn = aReturn;
    }

    public Boolean getStore() {
        return isStore;
    }

    public void setStore(Boolean aStore) {
        isStore = aStore;
    }

    /**
     * Both flags start true, and no constructor changes them; only the setters do.
     */
    private Boolean isReturn = true;
    private Boolean isStore = true;
    private String modelResult; // 模型的字符串结果
    private Object callResult; // 模型调用的对象结果
    private AIToolParam toolParam;//所输入的toolParam

    public AiToolResult(String modelResult, Object callResult, AIToolParam aiToolParam) {
        this.modelResult = modelResult;
        this.callResult = callResult;
        this.toolParam = aiToolParam;
    }

    /**
     * Shorter constructors leave toolParam null, and the one-argument form also leaves callResult
     * null.
     */
    public AiToolResult(String modelResult, Object callResult) {
        this.modelResult = modelResult;
        this.callResult = callResult;
    }

    public AiToolResult(String modelResult) {
        this.modelResult = modelResult;
    }

    public String getModelResult() {
        return modelResult;
    }

    public Object getCallResult() {
        return callResult;
    }

    public AIToolParam getToolParam() {
        return toolParam;
    }
}
