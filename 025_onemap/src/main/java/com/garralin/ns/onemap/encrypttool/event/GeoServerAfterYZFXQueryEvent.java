/*
 * Spring ApplicationEvent carrying one fastjson JSONObject as its payload. The object is kept by
 * reference, so listeners see and can change the same JSON tree.
 */
package com.garralin.ns.onemap.encrypttool.event;

import com.alibaba.fastjson.JSONObject;

import org.springframework.context.ApplicationEvent;

public class GeoServerAfterYZFXQueryEvent extends ApplicationEvent {
    private final JSONObject dataQueryResult;
    public GeoServerAfterYZFXQueryEvent(Object source, JSONObject dataQueryResult) {
        super(source);
        this.dataQueryResult = dataQueryResult;

    }

    public JSONObject getDataQueryResult() {
        return dataQueryResult;
    }
}
