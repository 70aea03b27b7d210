// Stand-in for GeoTools' DefaultGeographicCRS: a longitude/latitude CRS, with the WGS84 constant (x = longitude).
package org.geotools.referencing.crs;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;

public class DefaultGeographicCRS extends AbstractCRS {
    public static final DefaultGeographicCRS WGS84 = wgs84();

    /**
     * GeoTools builds this from a datum and coordinate system; here from WKT and proj4j.
     */
    public DefaultGeographicCRS(String wkt, org.locationtech.proj4j.CoordinateReferenceSystem proj4) {
        super(wkt, proj4);
    }

    private static DefaultGeographicCRS wgs84() {
        try {
            return (DefaultGeographicCRS) CRS.parseWKT("GEOGCS[\"WGS84(DD)\",DATUM[\"WGS84\",SPHEROID[\"WGS84\",6378137.0,298.257223563]],"
                    + "PRIMEM[\"Greenwich\",0.0],UNIT[\"degree\",0.017453292519943295],AXIS[\"Geodetic longitude\",EAST],AXIS[\"Geodetic latitude\",NORTH]]");
        } catch (FactoryException e) {
            throw new IllegalStateException(e);
        }
    }
}
