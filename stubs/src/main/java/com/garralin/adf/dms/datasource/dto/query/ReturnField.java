// Stand-in for the maker's class ReturnField.
package com.garralin.adf.dms.datasource.dto.query;

import lombok.Data;

@Data
public class ReturnField {
    private String name;
    private String alias;
    private Integer type;
}
