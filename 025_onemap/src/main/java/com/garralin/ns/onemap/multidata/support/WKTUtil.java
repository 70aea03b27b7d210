/*
 * Converts between WKT text and JTS geometries, creating a new WKTReader or WKTWriter on every
 * call; malformed text surfaces as the reader's ParseException.
 */
package com.garralin.ns.onemap.multidata.support;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

/**
 * WKT 与 JTS 几何的互转
 */
public class WKTUtil {

    public static Geometry wktToGeom(String wkt) throws ParseException {
        return new WKTReader().read(wkt);
    }

    public static String geomToWkt(Geometry geometry) {
        return new WKTWriter().write(geometry);
    }
}
