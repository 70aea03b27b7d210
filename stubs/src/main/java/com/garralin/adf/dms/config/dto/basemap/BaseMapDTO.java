// Stand-in for the maker's class BaseMapDTO.
package com.garralin.adf.dms.config.dto.basemap;

import lombok.Data;

@Data
public class BaseMapDTO {
    private String id;
    private String name;
    private Integer type;
}
