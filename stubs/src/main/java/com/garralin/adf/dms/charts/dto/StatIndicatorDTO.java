// Stand-in for the maker's class StatIndicatorDTO.
package com.garralin.adf.dms.charts.dto;

import com.garralin.adf.dms.common.dto.FieldDTO;
import java.util.List;
import lombok.Data;

@Data
public class StatIndicatorDTO {
    private String datasetId;
    private List<FieldDTO> groupFields;
    private List<IndicatorFieldDTO> indicatorFields;
    private String timeField;
}
