// Stand-in for the maker's class QueryFilterBasicDTO.
package com.garralin.adf.dms.datasource.dto.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QueryFilterBasicDTO extends FilterDTO {
    private String fields;
    private String orderBy;
    private Boolean returnGeometry;
}
