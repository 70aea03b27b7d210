// Stand-in for the maker's class StatQueryResultDTO.
package com.garralin.adf.dms.datasource.dto.query;

import java.util.Map;
import lombok.Data;

@Data
public class StatQueryResultDTO {
    private Map<String,String> groups;
    private Map<String,Double> values;
}
