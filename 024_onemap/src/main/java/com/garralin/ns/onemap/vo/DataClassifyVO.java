/*
 * Plain transfer object for a data classify entry and its map service; it maps to no table.
 */
package com.garralin.ns.onemap.vo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DataClassifyVO {
    private String id;
    private String name;
    private String mapserviceId;
    private Integer state;
    private String bizMapService;
    private String area;
    private String dataType;
}
