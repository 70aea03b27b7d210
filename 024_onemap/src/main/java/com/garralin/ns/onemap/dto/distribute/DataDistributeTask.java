/*
 * Request that describes a distribution task: the layers to export, the extent, the output path
 * and format, the modify URL, and integer switches for clipping and organizing output.
 */
package com.garralin.ns.onemap.dto.distribute;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataDistributeTask {
    private Long taskId;
    private String modifyUrl;
    private String outPutPath;
    private Integer useorganizefield;
    private DistributeTaskExtent extent;
    private List<DistributeTaskLayer> layers;
    private Integer clip;
    private String format;
    private Integer organize;
}
