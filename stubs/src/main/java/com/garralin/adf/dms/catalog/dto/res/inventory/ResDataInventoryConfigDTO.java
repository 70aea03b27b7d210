// Stand-in for the maker's class ResDataInventoryConfigDTO.
package com.garralin.adf.dms.catalog.dto.res.inventory;

import java.util.List;
import lombok.Data;

@Data
public class ResDataInventoryConfigDTO {
    private List<String> checkedNodeIds;
    private String dataSizeUnit;
}
