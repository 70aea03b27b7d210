// Stand-in for the maker's class ModelDatasetDTO.
package com.garralin.adf.dms.datasource.dto.model;

import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ModelDatasetDTO extends DatasetDTO {
    private Integer modelType;
    private String geoDatasetId;
}
