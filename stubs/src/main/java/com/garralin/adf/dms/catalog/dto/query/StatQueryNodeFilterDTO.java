// Stand-in for the maker's class StatQueryNodeFilterDTO.
package com.garralin.adf.dms.catalog.dto.query;

import com.garralin.adf.dms.datasource.dto.query.FilterDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StatQueryNodeFilterDTO extends FilterDTO {
    private String nodeId;
    private String fields;
    private String groupBy;
    private Integer statMethod;
}
