// Stand-in for the maker's class CatalogNodeDTO.
package com.garralin.adf.dms.catalog.dto;

import lombok.Data;

@Data
public class CatalogNodeDTO {
    private String nodeId;
    private String fatherId;
    private String nodeName;
    private Integer nodeType;
    private String describe;
    private Integer order;
}
