/*
 * Lombok-backed holder that describes one analysis field: its id, name, type, alias and the name
 * used when it is returned.
 */
package com.garralin.ns.onemap.dto.catalog;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AnalysFieldDTO {
    private String id;
    private String name;
    private String type;
    private String alias;
    private String returnName;
}
