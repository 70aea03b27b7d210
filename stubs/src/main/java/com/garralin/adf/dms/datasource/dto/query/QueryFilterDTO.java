// Stand-in for the maker's class QueryFilterDTO.
package com.garralin.adf.dms.datasource.dto.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QueryFilterDTO extends QueryFilterBasicDTO {
    private Integer pageIndex;
    private Integer rows;
    /** A com.garralin.adf.gis.geodb.filter.SpatialRelationType (the GIS engine is not on this jar's classpath). */
    private Enum<?> relation;
    private Boolean returnCount;
}
