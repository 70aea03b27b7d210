/*
 * Lists the geometry kinds with stable int codes; getByValue maps an unknown or null code to
 * Unknown.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 几何类型
 */
public enum GeometryType implements IEnum {
    Unknown(0),
    Point(1),
    LineString(2),
    Polygon(3),
    MultiPoint(4),
    /**
     * JtsGeometry.getType reports a JTS MultiLineString as this value.
     */
    Polyline(5),
    MultiPolygon(6),
    LinearRing(7),
    CircularString(8),
    CompoundCurve(9),
    CurvePolygon(10),
    MultiCurve(11),
    MultiCurvePolygon(12),
    Curve(13),
    Envelope(14),
    GeometryCollection(15);

    private final int value;

    GeometryType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static GeometryType getByValue(Integer value) {
        return IEnum.getByValue(GeometryType.class, value).orElse(Unknown);
    }
}
