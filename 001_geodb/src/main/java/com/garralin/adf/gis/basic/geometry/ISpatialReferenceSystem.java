/*
 * Describes a coordinate reference system by SRID, WKT and proj4 text, with type and equality
 * checks.
 */
package com.garralin.adf.gis.basic.geometry;

/**
 * 空间参考
 */
public interface ISpatialReferenceSystem {

    int getSrid();

    String getWkt();

    String exportToProj4();

    SpatialReferenceSystemType getType();

    boolean equalsSpatialReferenceSystem(ISpatialReferenceSystem other);
}
