// Stand-in for the maker's class ExportTaskLayerParams.
package com.garralin.webstore.export.params;

import com.garralin.webstore.export.constant.ExportTypeEnum;
import lombok.Data;

@Data
public class ExportTaskLayerParams {
    private ExportTypeEnum type;
    private String datasetId;
    private String geometry;
    private String relation;
    private String condition;
    private String targetPath;
    private String targetName;
}
