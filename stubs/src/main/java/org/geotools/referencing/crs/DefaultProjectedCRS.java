// Stand-in for GeoTools' DefaultProjectedCRS: a projected (map-plane) CRS.
package org.geotools.referencing.crs;

public class DefaultProjectedCRS extends AbstractCRS {
    public DefaultProjectedCRS(String wkt, org.locationtech.proj4j.CoordinateReferenceSystem proj4) {
        super(wkt, proj4);
    }
}
