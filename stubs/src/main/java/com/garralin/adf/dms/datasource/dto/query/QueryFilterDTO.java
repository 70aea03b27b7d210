// Stand-in for the maker's class QueryFilterDTO.
package com.garralin.adf.dms.datasource.dto.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QueryFilterDTO extends QueryFilterBasicDTO {
    private int pageIndex;
    private int rows;
    private Boolean returnCount;
}
