// Stand-in for the maker's class ExportTaskTileParams.
package com.garralin.webstore.export.params;

import com.garralin.webstore.export.constant.ExportTileFormatEnum;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExportTaskTileParams extends ExportTaskLayerParams {
    private ExportTileFormatEnum format;
    private int level;
    private List<Integer> levels;
}
