// Stand-in for the maker's class ExportCustomTaskUnitDTO.
package com.garralin.webstore.export.dto;

import com.garralin.webstore.export.params.ExportTaskLayerParams;
import java.util.List;
import lombok.Data;

@Data
public class ExportCustomTaskUnitDTO {
    private String name;
    private List<ExportTaskLayerParams> taskLayerParamsList;
}
