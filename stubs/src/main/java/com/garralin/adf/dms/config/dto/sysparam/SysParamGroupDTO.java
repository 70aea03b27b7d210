// Stand-in for the maker's class SysParamGroupDTO.
package com.garralin.adf.dms.config.dto.sysparam;

import java.util.List;
import lombok.Data;

@Data
public class SysParamGroupDTO {
    private Long id;
    private String key;
    private String name;
    private List<SysParamDTO> params;
}
