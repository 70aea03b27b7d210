// Stand-in for the maker's class SysParamDTO.
package com.garralin.adf.dms.config.dto.sysparam;

import lombok.Data;

@Data
public class SysParamDTO {
    private Long id;
    private Long groupId;
    private String groupKey;
    private String key;
    private String value;
    private String desc;
}
