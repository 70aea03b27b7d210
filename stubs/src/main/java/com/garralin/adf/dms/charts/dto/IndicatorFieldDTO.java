// Stand-in for the maker's class IndicatorFieldDTO.
package com.garralin.adf.dms.charts.dto;

import lombok.Data;

@Data
public class IndicatorFieldDTO {
    private String name;
    private String aliasName;
    private Integer statMethod;
}
