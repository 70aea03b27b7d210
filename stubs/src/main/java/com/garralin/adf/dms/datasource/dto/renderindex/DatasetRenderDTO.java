// Stand-in for the maker's class DatasetRenderDTO.
package com.garralin.adf.dms.datasource.dto.renderindex;

import java.util.Map;
import lombok.Data;

@Data
public class DatasetRenderDTO {
    private String datasetId;
    private int serviceType;
    private String serviceName;
    private String url;
    private String mapServer;
    private String extension;
    private Boolean isCreate;
    private Map<String,String> serviceCapabilities;
    private Double xmin;
    private Double ymin;
    private Double xmax;
    private Double ymax;
}
