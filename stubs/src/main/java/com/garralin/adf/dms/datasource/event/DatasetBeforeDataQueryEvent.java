// Stand-in for the maker's class DatasetBeforeDataQueryEvent.
package com.garralin.adf.dms.datasource.event;

import com.garralin.adf.dms.datasource.dto.query.QueryFilterBasicDTO;
import org.springframework.context.ApplicationEvent;

public class DatasetBeforeDataQueryEvent extends ApplicationEvent {

    private final QueryFilterBasicDTO queryFilter;

    public DatasetBeforeDataQueryEvent(Object source, QueryFilterBasicDTO queryFilter) {
        super(source);
        this.queryFilter = queryFilter;
    }

    public QueryFilterBasicDTO getQueryFilter() {
        return queryFilter;
    }
}
