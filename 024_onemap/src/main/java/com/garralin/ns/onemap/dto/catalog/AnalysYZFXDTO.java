/*
 * Tree node for YZFX analysis options that holds a name, tag, table field name, alias and type.
 */
package com.garralin.ns.onemap.dto.catalog;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AnalysYZFXDTO {
    private String name;
    /**
     * The nested nodes are of the same type, so one object carries a whole tree. The list is null
     * until it is set.
     */
    private List<AnalysYZFXDTO> children;
    private String tag;
    private String tableFieldName;
    private String alias;
    private String type;
}
