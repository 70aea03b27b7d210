// Stand-in for the maker's class DatasetDTO.
package com.garralin.adf.dms.datasource.dto.dataset;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import lombok.Data;

@Data
public class DatasetDTO {
    private String id;
    private String dsKey;
    private String name;
    private String aliasName;
    private String fullName;
    private Integer type;
    private Boolean valid;
    private String invalidMessage;
    private DatasetRenderDTO render;
    private DataSourceDTO dataSource;
}
