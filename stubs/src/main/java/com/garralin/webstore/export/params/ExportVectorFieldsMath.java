// Stand-in for the maker's class ExportVectorFieldsMath.
package com.garralin.webstore.export.params;

import lombok.Data;

@Data
public class ExportVectorFieldsMath {
    private String sourceField;
    private String targetField;
}
