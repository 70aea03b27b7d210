// Stand-in for GeoTools' GeometryJSON: reads a GeoJSON geometry (JTS' GeoJsonReader from jts-io-common does the work).
package org.geotools.geojson.geom;

import java.io.IOException;
import java.io.Reader;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.geojson.GeoJsonReader;

public class GeometryJSON {
    /** decimals only bounds what a writer would print; reading keeps full double precision. */
    public GeometryJSON(int decimals) {
    }

    public Geometry read(Reader input) throws IOException {
        try {
            return new GeoJsonReader().read(input);
        } catch (ParseException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
