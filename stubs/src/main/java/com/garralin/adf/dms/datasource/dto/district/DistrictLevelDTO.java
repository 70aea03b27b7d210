// Stand-in for the maker's class DistrictLevelDTO.
package com.garralin.adf.dms.datasource.dto.district;

import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import lombok.Data;

@Data
public class DistrictLevelDTO {
    private Long districtId;
    private Short index;
    private String name;
    private String desc;
    private String codeFldName;
    private String nameFldName;
    private String datasetId;
    private DatasetRenderDTO render;
}
