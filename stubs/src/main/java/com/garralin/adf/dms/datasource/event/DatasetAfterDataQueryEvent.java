// Stand-in for the maker's class DatasetAfterDataQueryEvent.
package com.garralin.adf.dms.datasource.event;

import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import org.springframework.context.ApplicationEvent;

public class DatasetAfterDataQueryEvent extends ApplicationEvent {

    private final DataQueryResult dataQueryResult;

    public DatasetAfterDataQueryEvent(Object source, DataQueryResult dataQueryResult) {
        super(source);
        this.dataQueryResult = dataQueryResult;
    }

    public DataQueryResult getDataQueryResult() {
        return dataQueryResult;
    }
}
