/*
 * Spatial reference settings of a tile schema with Lombok accessors; every field is boxed and null
 * until set except highPrecision.
 */
package com.garralin.adf.gis.tile.meta;

import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import lombok.Data;

/**
 * 瓦片方案的空间参考（ArcGIS conf.xml 中的 SpatialReference 节点）
 */
@Data
public class SpatialReference {

    /**
     * Built during class initialisation with wkid 4490, so a failing WKT lookup makes the class
     * fail to initialise.
     */
    public static final SpatialReference CGCS2000 = new SpatialReference(4490);

    private String wkt;
    private Integer wkid;
    private Integer latestWKID;
    private Double originX;
    private Double originY;
    private Double originZ;
    private Double originM;
    private Double scaleXY;
    private Double scaleZ;
    private Double scaleM;
    private Double toleranceXY;
    private Double toleranceZ;
    private Double toleranceM;
    private boolean highPrecision;
    private Double leftLongitude;

    public SpatialReference() {
    }

    /**
     * Fills wkid, latestWKID and the WKT from SpatialReferenceSystemFunc and turns on
     * highPrecision; origins, scales and tolerances stay null.
     */
    private SpatialReference(int wkid) {
        this.wkid = wkid;
        this.latestWKID = wkid;
        this.wkt = SpatialReferenceSystemFunc.createSpatialReference(wkid).getWkt();
        this.highPrecision = true;
    }
}
