/*
 * Carries rows of attribute maps for a shape export, with a geometry type, a key and an encoding
 * that defaults to UTF-8.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class ShapeExportDTO implements Serializable {
    private List<Map<String,Object>> infos;
    private String encode= "UTF-8";
    private String geoType;
    private String shapeKey;

    public ShapeExportDTO() {
    }
}
