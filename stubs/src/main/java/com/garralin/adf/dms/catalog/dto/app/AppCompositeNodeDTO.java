// Stand-in for the maker's class AppCompositeNodeDTO.
package com.garralin.adf.dms.catalog.dto.app;

import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AppCompositeNodeDTO extends AppCatalogNodeDTO {
    private List<AppCatalogNodeDTO> compositeChildren;
}
