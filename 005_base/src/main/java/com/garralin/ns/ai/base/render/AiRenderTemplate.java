/*
 * Contract for turning a data map into rendered output text.
 */
package com.garralin.ns.ai.base.render;

import java.util.Map;

public interface AiRenderTemplate {
    String render(Map data);
}
