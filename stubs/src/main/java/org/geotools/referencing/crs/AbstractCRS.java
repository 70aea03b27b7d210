// Stand-in for GeoTools' AbstractCRS: a CRS given by its WKT text and worked by proj4j.
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public abstract class AbstractCRS implements CoordinateReferenceSystem {
    private final String wkt;
    private final org.locationtech.proj4j.CoordinateReferenceSystem proj4;

    protected AbstractCRS(String wkt, org.locationtech.proj4j.CoordinateReferenceSystem proj4) {
        this.wkt = wkt;
        this.proj4 = proj4;
    }

    /** The proj4j CRS that does the coordinate maths. */
    public org.locationtech.proj4j.CoordinateReferenceSystem getProj4() {
        return proj4;
    }

    @Override
    public String toWKT() {
        return wkt;
    }

    @Override
    public String toString() {
        return wkt;
    }
}
