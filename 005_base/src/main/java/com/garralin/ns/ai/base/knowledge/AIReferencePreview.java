/*
 * Contract for writing a preview of a referenced document directly into an HTTP servlet response.
 */
package com.garralin.ns.ai.base.knowledge;

import com.garralin.ns.ai.base.application.AIReference;

import javax.servlet.http.HttpServletResponse;

public interface AIReferencePreview {
    void preview(HttpServletResponse response, AIReference aiReference);
}
