// Stand-in for the maker's class BaseMapGroupDTO.
package com.garralin.adf.dms.config.dto.basemap;

import java.util.List;
import lombok.Data;

@Data
public class BaseMapGroupDTO {
    private String id;
    private String name;
    private List<BaseMapDTO> services;
}
