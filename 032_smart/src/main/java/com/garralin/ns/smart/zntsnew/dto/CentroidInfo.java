/*
 * Lombok holder with a builder for a point, given both as text and as lon/lat doubles, plus area,
 * xzqmc, xzqdm and WKT geometry.
 */
package com.garralin.ns.smart.zntsnew.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CentroidInfo implements Serializable {
    private String point;
    private Double lon;
    private   Double lat;
    private Double area;
    private String xzqmc;
    private String xzqdm;
    private String wkt;
}
