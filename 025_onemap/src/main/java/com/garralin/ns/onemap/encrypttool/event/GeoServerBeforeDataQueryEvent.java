/*
 * Spring ApplicationEvent that hands a query filter map to listeners by reference, so entries a
 * listener puts or removes show up in the map its creator built.
 */
package com.garralin.ns.onemap.encrypttool.event;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

public class GeoServerBeforeDataQueryEvent extends ApplicationEvent{
    private final Map<String, Object> queryFilter;
    public GeoServerBeforeDataQueryEvent(Object source,Map<String, Object> queryFilter) {
        super(source);
        this.queryFilter = queryFilter;
    }

    public Map<String, Object> getQueryFilter() {
        return queryFilter;
    }

}
