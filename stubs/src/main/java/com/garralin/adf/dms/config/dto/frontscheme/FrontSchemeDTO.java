// Stand-in for the maker's class FrontSchemeDTO.
package com.garralin.adf.dms.config.dto.frontscheme;

import lombok.Data;

@Data
public class FrontSchemeDTO {
    private String id;
    private String key;
    private String name;
    private String content;
}
