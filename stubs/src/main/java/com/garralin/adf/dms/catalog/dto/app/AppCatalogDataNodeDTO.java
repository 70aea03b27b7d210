// Stand-in for the maker's class AppCatalogDataNodeDTO.
package com.garralin.adf.dms.catalog.dto.app;

import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AppCatalogDataNodeDTO extends AppCatalogNodeDTO {
    private String displayName;
    private String resNodeId;
    private String nodePhase;
    private String datasetId;
    private Integer datasetType;
    private Boolean datasetValid;
    private String datasetInvalidMessage;
    private Integer serviceFormat;
    private Boolean hasRender;
    private DatasetRenderDTO render;
    private String functionConfig;
    private DatasetDTO dataset;
    private List<CatalogDataNodeFieldsDTO> fields;
}
