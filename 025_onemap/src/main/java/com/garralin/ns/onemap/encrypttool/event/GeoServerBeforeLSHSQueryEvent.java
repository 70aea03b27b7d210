/*
 * Spring ApplicationEvent carrying a query filter map and a TbLSHSTable list. Both are kept by
 * reference, so a listener's changes to either appear in the creator's own objects.
 */
package com.garralin.ns.onemap.encrypttool.event;

import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;

import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationEvent;

public class GeoServerBeforeLSHSQueryEvent extends ApplicationEvent{
    private final Map<String, Object> queryFilter;
    private final List<TbLSHSTable> listTables;
    /**
     * Takes the tables before the filter, the reverse of the order in the after-query LSHS event's
     * constructor.
     */
    public GeoServerBeforeLSHSQueryEvent(Object source,List<TbLSHSTable> listTables, Map<String, Object> queryFilter) {
        super(source);
        this.queryFilter = queryFilter;
        this.listTables = listTables;
    }

    public Map<String, Object> getQueryFilter() {
        return queryFilter;
    }

    public List<TbLSHSTable> getListTables() {
        return listTables;
    }

}
