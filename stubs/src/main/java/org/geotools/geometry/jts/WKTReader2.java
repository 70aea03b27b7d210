// Stand-in for GeoTools' WKTReader2: a WKT reader (JTS' WKTReader does the work).
package org.geotools.geometry.jts;

import org.locationtech.jts.io.WKTReader;

public class WKTReader2 extends WKTReader {
}
