// Stand-in for the maker's class CatalogDataNodeFieldsDTO.
package com.garralin.adf.dms.catalog.dto;

import lombok.Data;

@Data
public class CatalogDataNodeFieldsDTO {
    private String name;
    private String aliasName;
    private Integer fieldType;
    private String dataName;
    private String dictionaryKey;
    private Boolean display;
    private int order;
}
