/*
 * Picks a renderer by type name, ignoring case, and hands it the JSON config.
 */
package com.garralin.ns.ai.base.render;

public class AiRenderTemplateUtil {
    public static AiRenderTemplate getTemplate(String templateType, String config) {
        switch (templateType.toUpperCase()) {
            case "SIMPLETABLE":
                return new SimpleTableAiRenderTemplate(config);
            case "SIMPLEPIE":
                return new SimplePieAiRenderTemplate(config);
            case "SIMPLEBAR":
                return new SimpleBarAiRenderTemplate(config);
            // Any unrecognised name, e.g. "LINE", falls back to the table renderer.
            default:
                return new SimpleTableAiRenderTemplate(config);
        }
    }
}
