// Stand-in for the maker's class AppCatalogNodeDTO.
package com.garralin.adf.dms.catalog.dto.app;

import com.garralin.adf.dms.catalog.dto.CatalogNodeDTO;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AppCatalogNodeDTO extends CatalogNodeDTO {
    private List<AppCatalogNodeDTO> children;
}
