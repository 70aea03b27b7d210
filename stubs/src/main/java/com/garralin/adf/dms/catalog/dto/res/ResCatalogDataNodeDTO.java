// Stand-in for the maker's class ResCatalogDataNodeDTO.
package com.garralin.adf.dms.catalog.dto.res;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ResCatalogDataNodeDTO extends ResCatalogNodeDTO {
    private String nodePhase;
    private String datasetId;
    private Integer datasetType;
    private Boolean hasRender;
    private DatasetRenderDTO render;
    private DatasetDTO dataset;
    private List<CatalogDataNodeFieldsDTO> fields;
}
