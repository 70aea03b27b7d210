// Stand-in for the maker's class ExportTaskVectorParams.
package com.garralin.webstore.export.params;

import com.garralin.webstore.export.constant.ExportVectorFormatEnum;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExportTaskVectorParams extends ExportTaskLayerParams {
    private boolean clip;
    private ExportVectorFormatEnum format;
    private List<ExportVectorFieldsMath> exportFields;
}
