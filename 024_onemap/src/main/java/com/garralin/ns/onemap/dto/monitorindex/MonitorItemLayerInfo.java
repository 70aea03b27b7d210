/*
 * Layer reference for a monitor item, holding a URL, catalog id, layer id, name and integer type,
 * with Lombok builder and constructors.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MonitorItemLayerInfo {
    private String url;
    private String catalogId;
    private String id;
    private String name;
    private Integer type;
}
