/*
 * Holds one block record: DK_ID, WKT geometry text, WKID and DK_MJ as a Double.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class SpatialBlock implements Serializable {
    private String DK_ID;
    private String WKT;
    private String WKID;
    private Double DK_MJ;
}
