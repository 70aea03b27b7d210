// Stand-in for the maker's class QueryByObjectIdDTO.
package com.garralin.adf.dms.catalog.dto.query;

import lombok.Data;

@Data
public class QueryByObjectIdDTO {
    private String nodeId;
    private Object objectId;
    private String fields;
    private Boolean returnGeometry;
}
