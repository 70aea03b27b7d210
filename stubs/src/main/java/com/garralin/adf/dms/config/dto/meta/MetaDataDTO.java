// Stand-in for the maker's class MetaDataDTO.
package com.garralin.adf.dms.config.dto.meta;

import java.util.List;
import lombok.Data;

@Data
public class MetaDataDTO {
    private String id;
    private String name;
    private List<MetaDataValueDTO> values;
}
