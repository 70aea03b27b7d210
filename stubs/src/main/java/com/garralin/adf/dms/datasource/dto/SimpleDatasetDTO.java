// Stand-in for the maker's class SimpleDatasetDTO.
package com.garralin.adf.dms.datasource.dto;

import lombok.Data;

@Data
public class SimpleDatasetDTO {
    private String id;
    private String name;
    private String fullName;
}
