// Stand-in for the maker's class ServiceDatasetDTO.
package com.garralin.adf.dms.datasource.dto.dataset;

import java.util.Map;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ServiceDatasetDTO extends DatasetDTO {
    private String serviceUrl;
    private String mapServerUrl;
    private String styleId;
    private Map<String,String> serviceCapabilities;
}
