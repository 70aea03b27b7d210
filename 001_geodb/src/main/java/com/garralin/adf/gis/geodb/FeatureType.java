/*
 * Enumerates feature kinds with fixed integer codes from -1 to 4. It maps a stored code or a
 * geometry type back to one of these kinds, and falls back to Unknown when nothing matches.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.IEnum;
import com.garralin.adf.gis.basic.geometry.GeometryType;

/**
 * 要素类型
 */
public enum FeatureType implements IEnum {
    /**
     * 未知类型
     */
    Unknown(-1),

    /**
     * 点
     */
    Point(0),

    /**
     * 线
     */
    Polyline(1),

    /**
     * 面
     */
    Polygon(2),

    /**
     * 注记
     */
    Annotation(3),

    /**
     * 混合类型
     */
    Mixed(4);
    private final int value;

    FeatureType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static FeatureType getByValue(Integer value) {
        // Lookup goes through IEnum.getByValue, so a code with no matching constant, such as 7,
        // yields Unknown instead of an empty result.
        return IEnum.getByValue(FeatureType.class, value).orElse(Unknown);
    }

    /**
     * 根据几何类型获取要素类型
     *
     * @param geometryType 几何类型
     * @return 要素类型
     */
    public static FeatureType getByGeometryType(GeometryType geometryType) {
        // Collection and curved variants fold into their base kind, for example MultiCurve becomes
        // Polyline and Envelope becomes Polygon. A null argument throws NullPointerException at
        // this switch.
        switch (geometryType) {
            case Point:
            case MultiPoint:
                return FeatureType.Point;
            case LineString:
            case Polyline:
            case LinearRing:
            case CircularString:
            case Curve:
            case CompoundCurve:
            case MultiCurve:
                return FeatureType.Polyline;
            case Polygon:
            case MultiPolygon:
            case Envelope:
            case CurvePolygon:
            case MultiCurvePolygon:
                return FeatureType.Polygon;
            // No geometry type maps to Annotation or Mixed here.
            default:
                return FeatureType.Unknown;
        }
    }
}
