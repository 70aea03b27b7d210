// Stand-in for GeoTools' (GeoAPI) CoordinateReferenceSystem.
package org.opengis.referencing.crs;

public interface CoordinateReferenceSystem {
    /** The CRS as WKT 1 text. */
    String toWKT();
}
