/*
 * Wraps a JTS Geometry together with a declared coordinate layout, and that layout decides which
 * ordinates the WKT and WKB output write. The layout is set at construction, defaults to XY, and
 * changes only through changeDimension, which also rewrites the coordinates. Both project and
 * changeDimension edit the wrapped geometry in place. Because getObject hands out that same
 * instance, anyone holding it sees these changes.
 */
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateFilter;
import org.locationtech.jts.geom.CoordinateXYM;
import org.locationtech.jts.geom.CoordinateXYZM;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.Ordinate;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTWriter;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.EnumSet;

/**
 * JTS实现的几何对象
 */
class JtsGeometry implements IGeometry {

    private Geometry geometry;
    private CoordinateType coordinateType;

    JtsGeometry(Geometry geometry, CoordinateType coordinateType) {
        this.geometry = geometry;
        this.coordinateType = coordinateType == null ? CoordinateType.XY : coordinateType;
    }

    private int dimension() {
        // XY writes 2 ordinates, ZM writes 4, and Z or M writes 3; for M, ordinates() makes the
        // third one M instead of Z.
        return coordinateType == CoordinateType.XY ? 2 : (coordinateType == CoordinateType.ZM ? 4 : 3);
    }

    private EnumSet<Ordinate> ordinates() {
        switch (coordinateType) {
            case XY:
                return EnumSet.of(Ordinate.X, Ordinate.Y);
            case M:
                return EnumSet.of(Ordinate.X, Ordinate.Y, Ordinate.M);
            case ZM:
                return EnumSet.of(Ordinate.X, Ordinate.Y, Ordinate.Z, Ordinate.M);
            default:
                return EnumSet.of(Ordinate.X, Ordinate.Y, Ordinate.Z);
        }
    }

    @Override
    public String toWkt() {
        WKTWriter writer = new WKTWriter(dimension());
        writer.setOutputOrdinates(ordinates());
        return writer.write(geometry);
    }

    @Override
    public byte[] toWkb() {
        WKBWriter writer = new WKBWriter(dimension());
        writer.setOutputOrdinates(ordinates());
        return writer.write(geometry);
    }

    @Override
    public byte[] toEWkb(int srid) {
        // Works on a copy so that setting the SRID leaves the held geometry untouched; an SRID of
        // 0 or less is left out, giving the same bytes as toWkb.
        Geometry g = geometry.copy();
        g.setSRID(srid);
        WKBWriter writer = new WKBWriter(dimension(), srid > 0);
        writer.setOutputOrdinates(ordinates());
        return writer.write(g);
    }

    @Override
    public boolean isEmpty() {
        // Empty means whatever JTS reports, plus a null geometry.
        return geometry == null || geometry.isEmpty();
    }

    @Override
    public GeometryType getType() {
        switch (geometry.getGeometryType()) {
            case Geometry.TYPENAME_POINT:
                return GeometryType.Point;
            case Geometry.TYPENAME_MULTIPOINT:
                return GeometryType.MultiPoint;
            case Geometry.TYPENAME_LINEARRING:
                return GeometryType.LinearRing;
            case Geometry.TYPENAME_LINESTRING:
                return GeometryType.LineString;
            case Geometry.TYPENAME_MULTILINESTRING:
                // A JTS MultiLineString maps to Polyline; JTS types with no case here come back as
                // Unknown.
                return GeometryType.Polyline;
            case Geometry.TYPENAME_POLYGON:
                return GeometryType.Polygon;
            case Geometry.TYPENAME_MULTIPOLYGON:
                return GeometryType.MultiPolygon;
            case Geometry.TYPENAME_GEOMETRYCOLLECTION:
                return GeometryType.GeometryCollection;
            default:
                return GeometryType.Unknown;
        }
    }

    @Override
    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    @Override
    public void changeDimension(CoordinateType newType) {
        boolean keepZ = newType == CoordinateType.Z || newType == CoordinateType.ZM;
        boolean keepM = newType == CoordinateType.M || newType == CoordinateType.ZM;
        // Z is cleared to NaN when dropped, and set to 0 where missing when kept. M is only
        // touched on coordinate classes that store it, because a plain JTS Coordinate cannot set
        // M. Example: ZM to XY leaves only x and y.
        geometry.apply((CoordinateFilter) c -> {
            if (!keepZ) {
                c.setZ(Coordinate.NULL_ORDINATE);
            } else if (Double.isNaN(c.getZ())) {
                c.setZ(0);
            }
            if ((c instanceof CoordinateXYZM || c instanceof CoordinateXYM) && !keepM) {
                c.setM(Coordinate.NULL_ORDINATE);
            }
        });
        // Clears JTS cached data, such as the envelope, after the in-place edit.
        geometry.geometryChanged();
        this.coordinateType = newType;
    }

    @Override
    public IEnvelope getEnvelope() {
        // For an empty geometry JTS gives a null envelope with max below min, so the result
        // reports isEmpty.
        org.locationtech.jts.geom.Envelope env = geometry.getEnvelopeInternal();
        return GeometryFunc.createEnvelope(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
    }

    @Override
    public IGeometry union(IGeometry other) {
        // The result keeps this geometry's coordinate type, whatever the other geometry's type is.
        return new JtsGeometry(geometry.union((Geometry) other.getObject()), coordinateType);
    }

    @Override
    public IGeometry intersection(IGeometry other) {
        return new JtsGeometry(geometry.intersection((Geometry) other.getObject()), coordinateType);
    }

    @Override
    public void project(ISpatialReferenceSystem from, ISpatialReferenceSystem to) {
        // Builds both CRSs from proj4 text on every call and moves only the x and y of each
        // coordinate; Z and M stay as they were.
        CRSFactory factory = new CRSFactory();
        CoordinateTransform transform = new CoordinateTransformFactory().createTransform(
                factory.createFromParameters(null, proj4Of(from)), factory.createFromParameters(null, proj4Of(to)));
        geometry.apply((CoordinateFilter) c -> {
            ProjCoordinate p = transform.transform(new ProjCoordinate(c.x, c.y), new ProjCoordinate());
            c.x = p.x;
            c.y = p.y;
        });
        geometry.geometryChanged();
    }

    private static String proj4Of(ISpatialReferenceSystem srs) {
        // Fails before any coordinate changes when either side has no proj4 text; the message
        // names the SRID or null.
        if (srs == null || srs.exportToProj4() == null || srs.exportToProj4().isEmpty()) {
            throw new IllegalArgumentException("空间参考缺少proj4参数，无法投影：" + (srs == null ? null : srs.getSrid()));
        }
        return srs.exportToProj4();
    }

    @Override
    public Object getObject() {
        return geometry;
    }

    @Override
    public String toString() {
        return toWkt();
    }
}
