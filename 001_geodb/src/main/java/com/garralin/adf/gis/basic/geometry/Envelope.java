/*
 * Axis-aligned x/y rectangle that also acts as a geometry. Each output and set operation builds a
 * fresh JTS rectangle polygon from the current bounds, so those operations never change this
 * envelope. Only setRange, expand, the setters and project write the bounds. The z bounds are
 * stored but take no part in the geometry operations here.
 */
package com.garralin.adf.gis.basic.geometry;

import lombok.Data;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * 外包矩形，作为几何对象时为对应的矩形面
 */
@Data
class Envelope implements IEnvelope {
    private double xMin;
    private double yMin;
    private double xMax;
    private double yMax;
    private double zMin;
    private double zMax;

    private JtsGeometry polygon() {
        return new JtsGeometry(new GeometryFactory().toGeometry(new org.locationtech.jts.geom.Envelope(xMin, xMax, yMin, yMax)), CoordinateType.XY);
    }

    @Override
    public void setRange(double xMin, double yMin, double xMax, double yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    @Override
    public void expand(double dx, double dy, boolean asRatio) {
        // With asRatio, dx and dy are fractions of the current size, added to each side: width 10
        // with dx 0.1 moves both x sides out by 1, giving width 12. Negative values shrink the
        // rectangle.
        double ex = asRatio ? getWidth() * dx : dx;
        double ey = asRatio ? getHeight() * dy : dy;
        setRange(xMin - ex, yMin - ey, xMax + ex, yMax + ey);
    }

    @Override
    public Coordinate getCenter() {
        return new Coordinate((xMin + xMax) / 2, (yMin + yMax) / 2);
    }

    @Override
    public double getWidth() {
        return xMax - xMin;
    }

    @Override
    public double getHeight() {
        return yMax - yMin;
    }

    @Override
    public String toWkt() {
        return polygon().toWkt();
    }

    @Override
    public byte[] toWkb() {
        return polygon().toWkb();
    }

    @Override
    public byte[] toEWkb(int srid) {
        return polygon().toEWkb(srid);
    }

    @Override
    public boolean isEmpty() {
        // A rectangle of zero width or height still counts as non-empty; only min above max on
        // either axis makes it empty.
        return xMin > xMax || yMin > yMax;
    }

    @Override
    public GeometryType getType() {
        return GeometryType.Envelope;
    }

    @Override
    public CoordinateType getCoordinateType() {
        return CoordinateType.XY;
    }

    @Override
    public void changeDimension(CoordinateType coordinateType) {
    }

    @Override
    public IEnvelope getEnvelope() {
        return GeometryFunc.createEnvelope(xMin, yMin, xMax, yMax);
    }

    @Override
    public IGeometry union(IGeometry other) {
        return polygon().union(other);
    }

    @Override
    public IGeometry intersection(IGeometry other) {
        return polygon().intersection(other);
    }

    @Override
    public void project(ISpatialReferenceSystem from, ISpatialReferenceSystem to) {
        // Projects the rectangle's corner polygon and takes the bounding box of the result as the
        // new bounds.
        JtsGeometry g = polygon();
        g.project(from, to);
        IEnvelope env = g.getEnvelope();
        setRange(env.getXMin(), env.getYMin(), env.getXMax(), env.getYMax());
    }

    @Override
    public Object getObject() {
        return polygon().getObject();
    }
}
