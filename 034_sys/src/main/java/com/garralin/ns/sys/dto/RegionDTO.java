package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * A region with its outline as WKT and GeoJSON, its area and centre.
 */
@Data
public class RegionDTO {

    private String name;

    private String code;

    private String pcode;

    private Integer level;

    private String wkt;

    private String geoJson;

    private Double area;

    private Double centerX;

    private Double centerY;
}
