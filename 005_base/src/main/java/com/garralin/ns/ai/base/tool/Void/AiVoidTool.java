/*
 * Turns the typed call into a parameterless one: call(param) saves the parameter in a protected
 * field, then hands off to the subclass's call().
 */
package com.garralin.ns.ai.base.tool.Void;

import com.garralin.ns.ai.base.tool.AiBaseTool;
import com.garralin.ns.ai.base.tool.AiToolResult;

public abstract  class AiVoidTool<G extends AiVoidToolDefinition> extends AiBaseTool<AiVoidToolParam, G> {

    protected AiVoidToolParam param;

    @Override
    public  AiToolResult call(AiVoidToolParam param) {
        this.param = param;
        return  call();
    }

    abstract  public AiToolResult call();
}
