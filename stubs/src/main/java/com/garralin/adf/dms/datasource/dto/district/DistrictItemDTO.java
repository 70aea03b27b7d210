// Stand-in for the maker's class DistrictItemDTO.
package com.garralin.adf.dms.datasource.dto.district;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import lombok.Data;

@Data
public class DistrictItemDTO {
    private Long id;
    private Long districtId;
    private Long pid;
    private String code;
    private String name;
    private Short levelIndex;
    private Double centerX;
    private Double centerY;
    private ExtentDTO extent;
    private Integer order;
}
