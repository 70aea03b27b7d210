// Stand-in for the maker's class ExtentDTO.
package com.garralin.adf.dms.common.dto;

import lombok.Data;

@Data
public class ExtentDTO {
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;
}
