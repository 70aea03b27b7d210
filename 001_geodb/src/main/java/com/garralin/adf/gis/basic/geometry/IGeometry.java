/*
 * Common geometry contract: write to WKT, WKB or EWKB, report type and coordinate layout, combine
 * with other geometries and reproject in place. getObject exposes the wrapped JTS geometry, which
 * union and intersection cast to.
 */
package com.garralin.adf.gis.basic.geometry;

/**
 * 几何对象
 */
public interface IGeometry {

    String toWkt();

    byte[] toWkb();

    /**
     * 带srid的扩展wkb（PostGIS EWKB）
     */
    byte[] toEWkb(int srid);

    boolean isEmpty();

    GeometryType getType();

    CoordinateType getCoordinateType();

    void changeDimension(CoordinateType coordinateType);

    IEnvelope getEnvelope();

    IGeometry union(IGeometry other);

    IGeometry intersection(IGeometry other);

    /**
     * 由from坐标系投影到to坐标系（原地修改，按proj4参数计算）
     */
    void project(ISpatialReferenceSystem from, ISpatialReferenceSystem to);

    /**
     * 内部几何对象（JTS Geometry）
     */
    Object getObject();
}
