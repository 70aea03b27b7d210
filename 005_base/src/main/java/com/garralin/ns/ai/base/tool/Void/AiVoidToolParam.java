/*
 * Adds nothing to AIToolParam; marks tools needing no input.
 */
package com.garralin.ns.ai.base.tool.Void;

import com.garralin.ns.ai.base.tool.AIToolParam;

public class AiVoidToolParam extends AIToolParam {

}
