// Stand-in for the maker's class FeatureResult.
package com.garralin.adf.dms.datasource.dto.query;

import com.garralin.adf.dms.common.dto.ExtentDTO;
import java.util.Map;
import lombok.Data;

@Data
public class FeatureResult {
    private Object objectId;
    private Object name;
    private String geometry;
    private ExtentDTO extent;
    private Map<String,Object> attributes;
}
