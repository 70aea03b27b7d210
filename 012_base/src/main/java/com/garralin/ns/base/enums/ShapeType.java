package com.garralin.ns.base.enums;

/**
 * Geometry kinds that GeometryUtils.getShapeTypeByWkt tells apart.
 */
public enum ShapeType {
    POINT, LINE_STRING, MULTI_LINE_STRING, POLYGON, MULTI_POLYGON
}
