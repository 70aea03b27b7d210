/*
 * Base type for tool input parameters; each subclass inherits the is_final_tool flag.
 */
package com.garralin.ns.ai.base.tool;

import lombok.Data;

@Data
public abstract class AIToolParam {

    private boolean is_final_tool;
}
