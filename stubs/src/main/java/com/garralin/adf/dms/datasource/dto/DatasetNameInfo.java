// Stand-in for the maker's class DatasetNameInfo.
package com.garralin.adf.dms.datasource.dto;

import lombok.Data;

@Data
public class DatasetNameInfo {
    private String dsKey;
    private String name;
}
