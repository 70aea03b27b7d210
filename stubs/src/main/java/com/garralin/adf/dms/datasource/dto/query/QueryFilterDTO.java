// Stand-in for the maker's class QueryFilterDTO.
package com.garralin.adf.dms.datasource.dto.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** The spatial relation of a node query is FeatureQueryFilterDTO's (its type is the GIS library's, built with the program). */
@Data
@EqualsAndHashCode(callSuper = true)
public class QueryFilterDTO extends QueryFilterBasicDTO {
    private Integer pageIndex;
    private Integer rows;
    private Boolean returnCount;
}
