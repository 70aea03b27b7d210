// Stand-in for the maker's class DmDictValueDTO.
package com.garralin.adf.dms.config.dto.dict;

import java.util.List;
import lombok.Data;

@Data
public class DmDictValueDTO {
    private Long id;
    private String code;
    private String name;
    private String remark;
    private Long fatherId;
    private List<DmDictValueDTO> children;
}
