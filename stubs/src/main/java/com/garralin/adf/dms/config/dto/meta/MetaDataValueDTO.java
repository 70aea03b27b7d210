// Stand-in for the maker's class MetaDataValueDTO.
package com.garralin.adf.dms.config.dto.meta;

import lombok.Data;

@Data
public class MetaDataValueDTO {
    private String fieldName;
    private String value;
}
