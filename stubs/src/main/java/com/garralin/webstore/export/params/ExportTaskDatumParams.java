// Stand-in for the maker's class ExportTaskDatumParams.
package com.garralin.webstore.export.params;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExportTaskDatumParams extends ExportTaskLayerParams {
}
