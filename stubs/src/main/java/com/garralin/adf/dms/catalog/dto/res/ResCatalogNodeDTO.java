// Stand-in for the maker's class ResCatalogNodeDTO.
package com.garralin.adf.dms.catalog.dto.res;

import com.garralin.adf.dms.catalog.dto.CatalogNodeDTO;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ResCatalogNodeDTO extends CatalogNodeDTO {
    private List<ResCatalogNodeDTO> children;
}
