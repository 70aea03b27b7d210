/*
 * Checks two behaviours of GeometryUtils. First, writeShape turns a WKT column and attribute
 * columns into a shapefile whose geometry, attributes and .prj file read back correctly. Second,
 * bufferGeometry buffers a longitude/latitude point by metres, so its size is right in degrees
 * and, once projected, matches a plain 100 m buffer in the Gauss-Krüger zone.
 */
package com.garralin.ns.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.opengis.feature.simple.SimpleFeature;

class GeometryUtilsTest {

    @Test
    void writeShapeStoresWktAndAttributesInAShapefile(@TempDir File dir) throws Exception {
        // The inner ring is a triangle hole, so the test also covers polygons with interiors.
        String wkt = "MULTIPOLYGON(((116 39, 117 39, 117 40, 116 40, 116 39), (116.2 39.2, 116.2 39.4, 116.4 39.4, 116.2 39.2)))";
        Map<String, Object> row = new HashMap<>();
        row.put("wkt", wkt);
        row.put("name", "地块一");
        row.put("code", 7);
        File shp = new File(dir, "out.shp");

        // The field order sets the attribute indexes. "wkt" becomes the geometry at index 0, so
        // name is read at index 1 and code at index 2.
        GeometryUtils.writeShape(shp.getPath(), "GBK", null, null, new ArrayList<>(Arrays.asList("wkt", "name", "code")), List.of(row));

        ShapefileDataStore ds = new ShapefileDataStore(shp.toURI().toURL());
        // The reader must use the same GBK charset the file was written with, or the Chinese name
        // will not compare equal.
        ds.setCharset(java.nio.charset.Charset.forName("GBK"));
        try (SimpleFeatureIterator it = ds.getFeatureSource().getFeatures().features()) {
            SimpleFeature feature = it.next();
            assertTrue(GeometryUtils.wktToGeometry(wkt).equalsTopo((Geometry) feature.getDefaultGeometry()));
            assertEquals("地块一", feature.getAttribute(1));
            // The integer 7 reads back as the string "7", so the code column is stored as text.
            assertEquals("7", feature.getAttribute(2));
            assertTrue(!it.hasNext());
        }
        assertTrue(new File(dir, "out.prj").exists());
    }

    @Test
    void bufferGeometryBuffersInMetresThroughTheGaussKrugerZone() throws Exception {
        Point point = (Point) GeometryUtils.wktToGeometry("POINT(116.4 39.9)");

        Geometry buffer = GeometryUtils.bufferGeometry(point, 100);

        // still in degrees: about 200 m across
        assertEquals(200 / (111320 * Math.cos(Math.toRadians(39.9))), buffer.getEnvelopeInternal().getWidth(), 1e-5);
        // in zone 39 (false easting 39500000, central meridian 117) it is the 100 m buffer of the point
        Geometry projected = GeometryUtils.transform(buffer);
        assertEquals(GeometryUtils.transform(point).buffer(100).getArea(), projected.getArea(), 1);
        // The expected centroid follows from the point lying 0.6° west of 117°: 0.6 × 111320 × cos
        // 39.9° ≈ 51230 m, and 39500000 − 51230 ≈ 39448770.
        assertEquals(39_448_800, projected.getCentroid().getX(), 1_000);
    }
}
