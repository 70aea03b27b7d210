// Stand-in for the maker's class GeoDataEditDTO.
package com.garralin.adf.dms.datasource.dto.edit;

import java.util.Map;
import lombok.Data;

@Data
public class GeoDataEditDTO {
    private Object objectId;
    private String wkt;
    private Map<String,Object> data;
}
