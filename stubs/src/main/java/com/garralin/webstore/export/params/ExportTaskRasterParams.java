// Stand-in for the maker's class ExportTaskRasterParams.
package com.garralin.webstore.export.params;

import com.garralin.webstore.export.constant.ExportRasterFormatEnum;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExportTaskRasterParams extends ExportTaskLayerParams {
    private ExportRasterFormatEnum format;
    private int srid;
    private int targetSrid;
    private Double sampleInterval;
    private boolean exportRasterOriginalFiles;
}
