// Stand-in for the maker's class FeatureQueryFilterDTO.
package com.garralin.adf.dms.catalog.dto.query;

import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FeatureQueryFilterDTO extends QueryFilterDTO {
    private String nodeId;
}
