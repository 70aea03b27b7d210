// Stand-in for the maker's class DmDistrictDTO.
package com.garralin.adf.dms.datasource.dto.district;

import java.util.List;
import lombok.Data;

@Data
public class DmDistrictDTO {
    private Long id;
    private String code;
    private String name;
    private Integer type;
    private String desc;
    private String dataPhase;
    private Boolean isDefault;
    private Long defaultItemId;
    private List<DistrictLevelDTO> levels;
}
