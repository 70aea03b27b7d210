// Helper of the GeoTools ShapefileDataStore stand-in: writes and reads the geometry files (.shp/.shx) of an ESRI shapefile.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Lineal;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.Polygonal;
import org.locationtech.jts.geom.Puntal;

final class ShapeCodec {
    static final int NULL = 0, POINT = 1, ARC = 3, POLYGON = 5, MULTIPOINT = 8;

    private ShapeCodec() {
    }

    /** The file's shape type for a geometry attribute type; a general Geometry takes the first geometry's kind. */
    static int shapeType(Class<?> binding, List<Geometry> geometries) {
        if (binding == null || binding == Geometry.class) {
            for (Geometry g : geometries) {
                if (g != null && !g.isEmpty()) return shapeType(g.getClass(), geometries);
            }
            return NULL;
        }
        if (Point.class.isAssignableFrom(binding)) return POINT;
        if (MultiPoint.class.isAssignableFrom(binding)) return MULTIPOINT;
        if (Lineal.class.isAssignableFrom(binding)) return ARC;
        if (Polygonal.class.isAssignableFrom(binding)) return POLYGON;
        throw new IllegalArgumentException("No shapefile type for " + binding.getName());
    }

    static void write(File shp, File shx, int type, List<Geometry> geometries) throws IOException {
        List<byte[]> records = new ArrayList<>();
        Envelope bounds = new Envelope();
        int length = 100;
        for (Geometry g : geometries) {
            byte[] record = encode(g, type);
            records.add(record);
            length += 8 + record.length;
            if (g != null) bounds.expandToInclude(g.getEnvelopeInternal());
        }
        ByteBuffer shpBuf = header(length, type, bounds);
        ByteBuffer shxBuf = header(100 + 8 * records.size(), type, bounds);
        int offset = 100;
        for (int i = 0; i < records.size(); i++) {
            byte[] record = records.get(i);
            shpBuf.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(record.length / 2).put(record);
            shxBuf.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(record.length / 2);
            offset += 8 + record.length;
        }
        Files.write(shp.toPath(), shpBuf.array());
        Files.write(shx.toPath(), shxBuf.array());
    }

    static int readType(File shp) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(shp.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(32);
    }

    /** Points as Point, multipoints as MultiPoint, lines as MultiLineString, polygons as MultiPolygon; null shapes as null. */
    static List<Geometry> read(File shp, GeometryFactory factory) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        List<Geometry> geometries = new ArrayList<>();
        int pos = 100;
        while (pos + 12 <= buf.limit()) {
            int length = buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            buf.order(ByteOrder.LITTLE_ENDIAN).position(pos + 8);
            geometries.add(decode(buf, factory));
            pos += 8 + length;
        }
        return geometries;
    }

    private static ByteBuffer header(int length, int type, Envelope bounds) {
        ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
        buf.putInt(9994).put(new byte[20]).putInt(length / 2);
        buf.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
        if (!bounds.isNull()) {
            buf.putDouble(bounds.getMinX()).putDouble(bounds.getMinY()).putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
        }
        buf.position(100);
        return buf;
    }

    private static byte[] encode(Geometry g, int type) throws IOException {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
        }
        if (type == POINT && g instanceof Point) {
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT)
                    .putDouble(g.getCoordinate().x).putDouble(g.getCoordinate().y).array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        if (type == MULTIPOINT && g instanceof Puntal) {
            parts.add(g.getCoordinates());
        } else if (type == ARC && g instanceof Lineal) {
            for (int i = 0; i < g.getNumGeometries(); i++) parts.add(g.getGeometryN(i).getCoordinates());
        } else if (type == POLYGON && g instanceof Polygonal) {
            for (int i = 0; i < g.getNumGeometries(); i++) {
                Polygon polygon = (Polygon) g.getGeometryN(i);
                parts.add(ring(polygon.getExteriorRing(), false));
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) parts.add(ring(polygon.getInteriorRingN(h), true));
            }
        } else {
            throw new IOException("Cannot write a " + g.getGeometryType() + " into a shapefile of shape type " + type);
        }
        int points = 0;
        for (Coordinate[] part : parts) points += part.length;
        boolean multiPoint = type == MULTIPOINT;
        ByteBuffer buf = ByteBuffer.allocate(4 + 32 + 4 + (multiPoint ? 0 : 4 + 4 * parts.size()) + 16 * points)
                .order(ByteOrder.LITTLE_ENDIAN);
        Envelope e = g.getEnvelopeInternal();
        buf.putInt(type).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
        if (multiPoint) {
            buf.putInt(points);
        } else {
            buf.putInt(parts.size()).putInt(points);
            int start = 0;
            for (Coordinate[] part : parts) {
                buf.putInt(start);
                start += part.length;
            }
        }
        for (Coordinate[] part : parts) {
            for (Coordinate c : part) buf.putDouble(c.x).putDouble(c.y);
        }
        return buf.array();
    }

    /** Outer rings run clockwise, holes counter-clockwise. */
    private static Coordinate[] ring(LineString ring, boolean hole) {
        Coordinate[] coordinates = ring.getCoordinates();
        if (Orientation.isCCW(coordinates) != hole) {
            Coordinate[] reversed = new Coordinate[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) reversed[i] = coordinates[coordinates.length - 1 - i];
            return reversed;
        }
        return coordinates;
    }

    private static Geometry decode(ByteBuffer buf, GeometryFactory factory) throws IOException {
        int type = buf.getInt();
        if (type == NULL) return null;
        if (type == 31) throw new IOException("Multipatch shapes are not supported");
        // Z and M shape types are matched here by the last digit of their type, and only x and y
        // are read. GeoTools also keeps the z value of each point in Z shapes.
        if (type % 10 == POINT) return factory.createPoint(new Coordinate(buf.getDouble(), buf.getDouble()));
        buf.position(buf.position() + 32);
        int numParts = type % 10 == MULTIPOINT ? 1 : buf.getInt();
        int numPoints = buf.getInt();
        int[] starts = new int[numParts + 1];
        for (int i = 0; i < numParts && type % 10 != MULTIPOINT; i++) starts[i] = buf.getInt();
        starts[numParts] = numPoints;
        Coordinate[] points = new Coordinate[numPoints];
        for (int i = 0; i < numPoints; i++) points[i] = new Coordinate(buf.getDouble(), buf.getDouble());
        if (type % 10 == MULTIPOINT) return factory.createMultiPointFromCoords(points);
        List<Coordinate[]> parts = new ArrayList<>();
        for (int i = 0; i < numParts; i++) {
            Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
            System.arraycopy(points, starts[i], part, 0, part.length);
            parts.add(part);
        }
        if (type % 10 == ARC) {
            LineString[] lines = new LineString[parts.size()];
            for (int i = 0; i < lines.length; i++) lines[i] = factory.createLineString(parts.get(i));
            return factory.createMultiLineString(lines);
        }
        if (type % 10 == POLYGON) return polygons(parts, factory);
        throw new IOException("Unknown shape type " + type);
    }

    /** Clockwise rings are shells, the others holes of the shell that holds them (or shells when none does). */
    private static Geometry polygons(List<Coordinate[]> parts, GeometryFactory factory) {
        List<LinearRing> shells = new ArrayList<>();
        List<LinearRing> holes = new ArrayList<>();
        for (Coordinate[] part : parts) {
            if (part.length < 4) continue;
            LinearRing ring = factory.createLinearRing(part);
            (Orientation.isCCW(part) ? holes : shells).add(ring);
        }
        List<List<LinearRing>> shellHoles = new ArrayList<>();
        for (int i = 0; i < shells.size(); i++) shellHoles.add(new ArrayList<>());
        for (LinearRing hole : holes) {
            int owner = -1;
            for (int i = 0; i < shells.size() && owner < 0; i++) {
                if (factory.createPolygon(shells.get(i)).contains(hole.getStartPoint())) owner = i;
            }
            if (owner < 0) {
                shells.add(hole);
                shellHoles.add(new ArrayList<>());
            } else {
                shellHoles.get(owner).add(hole);
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = factory.createPolygon(shells.get(i), shellHoles.get(i).toArray(new LinearRing[0]));
        }
        return factory.createMultiPolygon(polygons);
    }
}
