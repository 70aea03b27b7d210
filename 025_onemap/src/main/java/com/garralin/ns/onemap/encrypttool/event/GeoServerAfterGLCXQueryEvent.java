/*
 * Spring ApplicationEvent carrying a list of GLFXResult objects to listeners. The constructor
 * keeps the list reference as given, so a listener that edits it edits the creator's list.
 */
package com.garralin.ns.onemap.encrypttool.event;

import com.garralin.ns.geoserver3.dto.GLFXResult;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class GeoServerAfterGLCXQueryEvent  extends ApplicationEvent {
    private final List<GLFXResult> dataQueryResult;
    public GeoServerAfterGLCXQueryEvent(Object source, List<GLFXResult> dataQueryResult) {
        super(source);
        this.dataQueryResult = dataQueryResult;
    }

    public List<GLFXResult> getDataQueryResult() {
        return dataQueryResult;
    }
}
