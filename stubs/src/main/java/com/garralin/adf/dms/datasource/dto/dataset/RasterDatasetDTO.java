// Stand-in for the maker's class RasterDatasetDTO.
package com.garralin.adf.dms.datasource.dto.dataset;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RasterDatasetDTO extends DatasetDTO {
    private ExtentDTO extent;
}
