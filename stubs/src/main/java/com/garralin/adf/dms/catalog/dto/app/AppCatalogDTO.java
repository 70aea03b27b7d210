// Stand-in for the maker's class AppCatalogDTO.
package com.garralin.adf.dms.catalog.dto.app;

import lombok.Data;

@Data
public class AppCatalogDTO {
    private String id;
    private String name;
}
