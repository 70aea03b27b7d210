// Stand-in for the maker's class FilterDTO.
package com.garralin.adf.dms.datasource.dto.query;

import java.util.List;
import lombok.Data;

@Data
public class FilterDTO {
    private String condition;
    private String geometry;
    private List<String> geometryList;

    /** The PostGIS predicate that matches the filter's geometries against the shape field. */
    public String spatialPredicate() {
        return "st_intersects";
    }
}
