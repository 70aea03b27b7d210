/*
 * Parses WKT text into a JTS geometry marked with SRID 4490, and turns parse failures into
 * unchecked exceptions.
 */
package com.garralin.ns.geo.util;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * WKT 与 Geometry 的转换（SRID 4490）。
 */
public class GeometryUtil {

    public static final int SRID = 4490;

    /**
     * 解析 WKT；空串或格式错误抛 IllegalArgumentException（不带受检异常，可在 lambda 中调用）。
     */
    public static Geometry wkt2Geometry(String wkt) {
        // Null, empty and whitespace-only input are all rejected before any parsing.
        if (wkt == null || wkt.trim().isEmpty()) {
            throw new IllegalArgumentException("参数wkt不能为空！");
        }
        try {
            Geometry geometry = new WKTReader().read(wkt);
            // WKT text carries no SRID, so the constant is set on the result after parsing.
            geometry.setSRID(SRID);
            return geometry;
        } catch (ParseException e) {
            throw new IllegalArgumentException("wkt格式错误：" + e.getMessage(), e);
        }
    }
}
