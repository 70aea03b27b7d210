// Stand-in for the maker's class FieldDTO.
package com.garralin.adf.dms.common.dto;

import lombok.Data;

@Data
public class FieldDTO {
    private String name;
    private String aliasName;
    private Integer fieldType;
    private Integer length;
}
