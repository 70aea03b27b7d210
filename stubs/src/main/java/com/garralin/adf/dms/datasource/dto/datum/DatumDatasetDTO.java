// Stand-in for the maker's class DatumDatasetDTO.
package com.garralin.adf.dms.datasource.dto.datum;

import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DatumDatasetDTO extends DatasetDTO {
    private String geoDatasetId;
}
