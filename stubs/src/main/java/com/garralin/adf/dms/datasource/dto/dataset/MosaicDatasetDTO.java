// Stand-in for the maker's class MosaicDatasetDTO.
package com.garralin.adf.dms.datasource.dto.dataset;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MosaicDatasetDTO extends DatasetDTO {
    private ExtentDTO extent;
}
