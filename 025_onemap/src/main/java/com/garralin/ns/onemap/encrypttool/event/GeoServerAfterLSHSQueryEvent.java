/*
 * Spring ApplicationEvent that bundles a query filter map, a TbLSHSTable list and a GLHSResult
 * list for listeners. All three are kept by reference in final fields and returned unchanged by
 * the getters. The fields cannot be reassigned, but the map and lists stay mutable and shared with
 * the event's creator.
 */
package com.garralin.ns.onemap.encrypttool.event;

import com.garralin.ns.geoserver3.dto.GLHSResult;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;

import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationEvent;

public class GeoServerAfterLSHSQueryEvent extends ApplicationEvent  {
    private final List<GLHSResult> dataQueryResult;
    private final List<TbLSHSTable> listTables;
    private final Map<String, Object> queryFilter;

    /**
     * Argument order here is filter, tables, results, whereas GeoServerBeforeLSHSQueryEvent takes
     * tables before the filter.
     */
    public GeoServerAfterLSHSQueryEvent(Object source,Map<String, Object> queryFilter,
                                        List<TbLSHSTable> listTables, List<GLHSResult> dataQueryResults) {
        super(source);
        this.listTables = listTables;
        this.dataQueryResult = dataQueryResults;
        this.queryFilter = queryFilter;
    }

    public List<GLHSResult> getDataQueryResult() {
        return dataQueryResult;
    }

    public List<TbLSHSTable> getListTables() {
        return listTables;
    }

    public Map<String, Object> getQueryFilter() {
        return queryFilter;
    }
}
