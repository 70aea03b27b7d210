/*
 * Creates spatial references from an SRID or from text, filling in WKT and proj4 from a table of
 * EPSG definitions loaded once from the classpath resource spatial_ref_sys.txt. Text is tried
 * first as EPSG:n, then as WKT ending in an EPSG authority, then as a proj4 string, and last as
 * bare WKT.
 */
package com.garralin.adf.gis.basic.geometry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 空间参考构造方法。EPSG定义取自geolatte-geom包中的spatial_ref_sys.txt（EPSG|srid|wkt|proj4）。
 */
public class SpatialReferenceSystemFunc {

    /**
     * Matches only an EPSG authority that closes the outermost WKT bracket at the very end, so a
     * WKT ending in AUTHORITY["EPSG","4326"]] gives 4326.
     */
    private static final Pattern EPSG_AUTHORITY = Pattern.compile("AUTHORITY\\[\"EPSG\",\\s*\"(\\d+)\"\\]\\]\\s*$");
    private static final Pattern EPSG_CODE = Pattern.compile("^EPSG:(\\d+)$", Pattern.CASE_INSENSITIVE);
    private static volatile Map<Integer, String[]> registry;

    private SpatialReferenceSystemFunc() {
    }

    public static ISpatialReferenceSystem createSpatialReference(int srid) {
        String[] def = registry().get(srid);
        if (def == null) {
            // An SRID missing from the table still yields an object, but with no WKT or proj4, so
            // projecting with it fails.
            return new SpatialReferenceSystem(srid, null, null);
        }
        return new SpatialReferenceSystem(srid, def[0], def[1]);
    }

    /**
     * 由wkt、proj4或"EPSG:xxxx"创建
     */
    public static ISpatialReferenceSystem createSpatialReference(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String str = text.trim();
        Matcher m = EPSG_CODE.matcher(str);
        if (m.matches()) {
            return createSpatialReference(Integer.parseInt(m.group(1)));
        }
        m = EPSG_AUTHORITY.matcher(str);
        if (m.find()) {
            int srid = Integer.parseInt(m.group(1));
            String[] def = registry().get(srid);
            // Keeps the caller's WKT and takes only proj4 from the table.
            return new SpatialReferenceSystem(srid, str, def == null ? null : def[1]);
        }
        if (str.startsWith("+")) {
            // Scans the table for an exact match against its trimmed proj4; no match gives SRID 0.
            for (Map.Entry<Integer, String[]> e : registry().entrySet()) {
                if (str.equals(e.getValue()[1])) {
                    return new SpatialReferenceSystem(e.getKey(), e.getValue()[0], str);
                }
            }
            return new SpatialReferenceSystem(0, null, str);
        }
        return new SpatialReferenceSystem(0, str, null);
    }

    private static Map<Integer, String[]> registry() {
        // Double-checked lazy load; the volatile field makes the finished map visible to other
        // threads.
        if (registry == null) {
            synchronized (SpatialReferenceSystemFunc.class) {
                if (registry == null) {
                    Map<Integer, String[]> map = new HashMap<>();
                    try (InputStream in = SpatialReferenceSystemFunc.class.getClassLoader().getResourceAsStream("spatial_ref_sys.txt")) {
                        // A missing resource leaves the table empty instead of failing.
                        if (in != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                String[] parts = line.split("\\|", -1);
                                // Only EPSG rows with at least four fields count, and a repeated
                                // SRID keeps the last row. A non-numeric SRID aborts loading and
                                // leaves registry null, so the next call retries.
                                if (parts.length >= 4 && "EPSG".equals(parts[0])) {
                                    map.put(Integer.parseInt(parts[1]), new String[]{parts[2], parts[3].trim()});
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException("读取spatial_ref_sys.txt失败", e);
                    }
                    registry = map;
                }
            }
        }
        return registry;
    }
}
