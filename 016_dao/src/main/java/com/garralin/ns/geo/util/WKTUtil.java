package com.garralin.ns.geo.util;

import org.locationtech.jts.io.geojson.GeoJsonWriter;

/**
 * WKT 转 GeoJSON。
 */
public class WKTUtil {

    /**
     * WKT 转 GeoJSON 几何串；空 WKT 返回 null。
     */
    public static String wktToJson(String wkt) {
        if (wkt == null || wkt.trim().isEmpty()) {
            return null;
        }
        GeoJsonWriter writer = new GeoJsonWriter();
        writer.setEncodeCRS(false);
        return writer.write(GeometryUtil.wkt2Geometry(wkt));
    }
}
