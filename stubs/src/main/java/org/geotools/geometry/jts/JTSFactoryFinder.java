// Stand-in for GeoTools' JTSFactoryFinder: hands out the default JTS GeometryFactory.
package org.geotools.geometry.jts;

import org.geotools.util.factory.Hints;
import org.locationtech.jts.geom.GeometryFactory;

public final class JTSFactoryFinder {
    private static final GeometryFactory FACTORY = new GeometryFactory();

    private JTSFactoryFinder() {
    }

    public static GeometryFactory getGeometryFactory() {
        return FACTORY;
    }

    /** Hints are not read: every caller gets the default factory (floating precision, SRID 0). */
    public static GeometryFactory getGeometryFactory(Hints hints) {
        return FACTORY;
    }
}
