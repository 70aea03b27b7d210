// Stand-in for the maker's class DataQueryResult.
package com.garralin.adf.dms.datasource.dto.query;

import java.util.List;
import lombok.Data;

@Data
public class DataQueryResult {
    private String id;
    private String name;
    private String aliasName;
    private Long total;
    private String errorMessage;
    private List<ReturnField> fields;
    private List<FeatureResult> data;
}
