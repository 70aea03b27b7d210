// Stand-in for the maker's class ImportSourceParams.
package com.garralin.webstore.input.plugin.params;

import lombok.Data;

@Data
public class ImportSourceParams {
    private Long taskId;
    private Integer dataDuplicateStrategy;
    private Boolean autoCreateIndex;
}
