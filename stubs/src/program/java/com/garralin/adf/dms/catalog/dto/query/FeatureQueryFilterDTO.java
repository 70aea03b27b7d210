// Stand-in for the maker's class FeatureQueryFilterDTO.
package com.garralin.adf.dms.catalog.dto.query;

import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.gis.geodb.filter.SpatialRelationType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FeatureQueryFilterDTO extends QueryFilterDTO {
    private String nodeId;
    private SpatialRelationType relation;

    /** The relation names the PostGIS predicate; none or Unknown is intersects. */
    @Override
    public String spatialPredicate() {
        return relation == null || relation == SpatialRelationType.Unknown ? super.spatialPredicate() : "st_" + relation.name().toLowerCase();
    }
}
