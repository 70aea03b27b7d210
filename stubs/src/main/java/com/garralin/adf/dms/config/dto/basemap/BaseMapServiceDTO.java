// Stand-in for the maker's class BaseMapServiceDTO.
package com.garralin.adf.dms.config.dto.basemap;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BaseMapServiceDTO extends BaseMapDTO {
    private String serviceUrl;
    private String extension;
}
