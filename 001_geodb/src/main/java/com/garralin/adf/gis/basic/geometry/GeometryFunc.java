/*
 * Builds IGeometry values from WKT, WKB or EWKB bytes, hex text or raw JTS objects, and reshapes
 * geometries into line or polygon forms, all with one shared JTS factory. Parsed input goes
 * through wrap, which detects the coordinate layout from the data. The reshaping methods keep the
 * input's layout.
 */
package com.garralin.adf.gis.basic.geometry;

import java.util.ArrayList;
import java.util.List;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTReader;

/**
 * 几何对象构造方法（JTS）
 */
public class GeometryFunc {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private GeometryFunc() {
    }

    /**
     * Bounds are stored as given, so min above max yields an empty envelope; z bounds stay 0.
     */
    public static IEnvelope createEnvelope(double xMin, double yMin, double xMax, double yMax) {
        Envelope envelope = new Envelope();
        envelope.setXMin(xMin);
        envelope.setYMin(yMin);
        envelope.setXMax(xMax);
        envelope.setYMax(yMax);
        return envelope;
    }

    /**
     * 由wkt创建
     */
    public static IGeometry createGeometry(String wkt) {
        try {
            WKTReader reader = new WKTReader(FACTORY);
            // With the old syntax off, a coordinate may carry a third ordinate only when the
            // geometry type names Z or M.
            reader.setIsOldJtsCoordinateSyntaxAllowed(false);
            Geometry g = reader.read(wkt);
            return wrap(g);
        } catch (ParseException e) {
            throw new IllegalArgumentException("wkt解析失败：" + e.getMessage(), e);
        }
    }

    /**
     * 由wkb/ewkb创建
     */
    public static IGeometry createGeometry(byte[] wkb) {
        try {
            // The JTS reader takes plain WKB and PostGIS EWKB alike, and keeps an EWKB SRID on the
            // geometry.
            return wrap(new WKBReader(FACTORY).read(wkb));
        } catch (ParseException e) {
            throw new IllegalArgumentException("wkb解析失败：" + e.getMessage(), e);
        }
    }

    /**
     * 由十六进制wkb/ewkb创建
     */
    public static IGeometry createGeometryFromHex(String hex) {
        return createGeometry(WKBReader.hexToBytes(hex));
    }

    /**
     * 由JTS几何对象创建
     */
    public static IGeometry createGeometryByObject(Object obj) {
        if (obj instanceof Geometry) {
            return wrap((Geometry) obj);
        }
        throw new IllegalArgumentException("不支持的几何对象：" + (obj == null ? null : obj.getClass().getName()));
    }

    /**
     * Joins the coordinates of every part, in order, into one line, so two 2-point lines become
     * one 4-point line; JTS rejects a result with exactly one point.
     */
    public static IGeometry forceToLineString(IGeometry geometry) {
        Geometry g = jts(geometry);
        return new JtsGeometry(FACTORY.createLineString(g.getCoordinates()), geometry.getCoordinateType());
    }

    /**
     * Each part becomes its own line; for a polygon part, the hole coordinates follow the shell in
     * the same line.
     */
    public static IGeometry forceToMultiLineString(IGeometry geometry) {
        Geometry g = jts(geometry);
        List<LineString> lines = new ArrayList<>();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            lines.add(FACTORY.createLineString(g.getGeometryN(i).getCoordinates()));
        }
        return new JtsGeometry(FACTORY.createMultiLineString(lines.toArray(new LineString[0])), geometry.getCoordinateType());
    }

    public static IGeometry forceToPolygon(IGeometry geometry) {
        Geometry g = jts(geometry);
        // An existing polygon is returned as the same instance, not a copy.
        if (g instanceof Polygon) {
            return geometry;
        }
        // Any other input becomes a shell built from all its coordinates and closed if needed: the
        // line (0 0, 1 0, 1 1) gains (0 0), giving the four points JTS needs for a ring.
        Coordinate[] cs = closed(g.getCoordinates());
        return new JtsGeometry(FACTORY.createPolygon(cs), geometry.getCoordinateType());
    }

    public static IGeometry forceToMultiPolygon(IGeometry geometry) {
        Geometry g = jts(geometry);
        List<Polygon> polygons = new ArrayList<>();
        // A lone polygon counts as one part. Other 2-D parts, such as nested multipolygons, are
        // flattened one level. Point and line parts are dropped.
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (part instanceof Polygon) {
                polygons.add((Polygon) part);
            } else if (part.getDimension() == 2) {
                for (int j = 0; j < part.getNumGeometries(); j++) {
                    polygons.add((Polygon) part.getGeometryN(j));
                }
            }
        }
        return new JtsGeometry(FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0])), geometry.getCoordinateType());
    }

    private static Coordinate[] closed(Coordinate[] cs) {
        // Appends a copy of the first coordinate when the first and last differ in x/y; an empty
        // or already closed array is returned unchanged.
        if (cs.length > 0 && !cs[0].equals2D(cs[cs.length - 1])) {
            Coordinate[] result = new Coordinate[cs.length + 1];
            System.arraycopy(cs, 0, result, 0, cs.length);
            result[cs.length] = cs[0].copy();
            return result;
        }
        return cs;
    }

    private static Geometry jts(IGeometry geometry) {
        return (Geometry) geometry.getObject();
    }

    private static IGeometry wrap(Geometry g) {
        boolean hasZ = false;
        boolean hasM = false;
        // Any coordinate with a Z value makes the whole geometry Z, and likewise for M. The loop
        // stops once both are found, and an empty geometry comes out as XY.
        for (Coordinate c : g.getCoordinates()) {
            if (!Double.isNaN(c.getZ())) {
                hasZ = true;
            }
            if (!Double.isNaN(c.getM())) {
                hasM = true;
            }
            if (hasZ && hasM) {
                break;
            }
        }
        return new JtsGeometry(g, hasZ ? (hasM ? CoordinateType.ZM : CoordinateType.Z) : (hasM ? CoordinateType.M : CoordinateType.XY));
    }
}
