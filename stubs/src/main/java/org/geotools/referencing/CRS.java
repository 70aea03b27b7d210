// Stand-in for GeoTools' CRS: CRS lookup (EPSG codes, WKT 1 text) and transforms, worked by proj4j (+ proj4j-epsg).
// Axis order is always x = longitude/easting, y = latitude/northing.
package org.geotools.referencing;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import org.geotools.referencing.crs.AbstractCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class CRS {
    private static final CRSFactory FACTORY = new CRSFactory();
    private static final Map<String, String> PROJECTIONS = new HashMap<>();
    private static final Map<String, String> PARAMETERS = new HashMap<>();
    private static Properties epsgWkt;

    static {
        PROJECTIONS.put("gauss_kruger", "tmerc");
        PROJECTIONS.put("transverse_mercator", "tmerc");
        PROJECTIONS.put("mercator", "merc");
        PROJECTIONS.put("mercator_1sp", "merc");
        PROJECTIONS.put("lambert_conformal_conic", "lcc");
        PROJECTIONS.put("lambert_conformal_conic_2sp", "lcc");
        PROJECTIONS.put("albers", "aea");
        PROJECTIONS.put("albers_conic_equal_area", "aea");
        PARAMETERS.put("false_easting", "x_0");
        PARAMETERS.put("false_northing", "y_0");
        PARAMETERS.put("central_meridian", "lon_0");
        PARAMETERS.put("longitude_of_origin", "lon_0");
        PARAMETERS.put("longitude_of_center", "lon_0");
        PARAMETERS.put("latitude_of_origin", "lat_0");
        PARAMETERS.put("latitude_of_center", "lat_0");
        PARAMETERS.put("scale_factor", "k_0");
        PARAMETERS.put("standard_parallel_1", "lat_1");
        PARAMETERS.put("standard_parallel_2", "lat_2");
    }

    private CRS() {
    }

    /** A CRS by code, e.g. "EPSG:4490"; its WKT is the EPSG text shipped with proj4j-epsg. */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        // Only the part after ':' is kept and always looked up as EPSG, so "CRS:84" becomes
        // "EPSG:84", which GeoTools would resolve as the CRS:84 authority code instead.
        String number = code.substring(code.indexOf(':') + 1).trim();
        try {
            org.locationtech.proj4j.CoordinateReferenceSystem proj4 = FACTORY.createFromName("EPSG:" + number);
            String wkt = epsgWkt().getProperty(number);
            return Boolean.TRUE.equals(proj4.isGeographic()) ? new DefaultGeographicCRS(wkt, proj4) : new DefaultProjectedCRS(wkt, proj4);
        } catch (RuntimeException e) {
            // An unknown code gives a plain FactoryException here, where GeoTools throws its
            // NoSuchAuthorityCodeException subclass.
            throw new FactoryException("No CRS for code " + code, e);
        }
    }

    /** Axes here are always longitude first, so longitudeFirst changes nothing. */
    public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws FactoryException {
        // GeoTools' one-argument decode keeps the EPSG axis order (latitude first for EPSG:4326)
        // unless longitude first is forced; here the flag and that default are both ignored.
        return decode(code);
    }

    /** A CRS from WKT 1 text (GEOGCS, or PROJCS with a Gauss-Kruger/transverse Mercator, Mercator, Lambert or Albers projection). */
    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        Node root;
        try {
            root = new Parser(wkt).node();
        } catch (RuntimeException e) {
            throw new FactoryException("Unparsable WKT: " + wkt, e);
        }
        org.locationtech.proj4j.CoordinateReferenceSystem proj4;
        try {
            proj4 = FACTORY.createFromParameters(root.text(0), toProj4(root));
        } catch (FactoryException | RuntimeException e) {
            // If the WKT cannot be mapped, the EPSG code in its AUTHORITY element is used instead,
            // so the CRS follows the EPSG definition rather than the text's own parameters, which
            // GeoTools would read.
            Node authority = root.child("AUTHORITY");
            if (authority == null || !"EPSG".equalsIgnoreCase(authority.text(0))) {
                throw e instanceof FactoryException ? (FactoryException) e : new FactoryException("Unsupported WKT: " + wkt, e);
            }
            try {
                proj4 = FACTORY.createFromName("EPSG:" + authority.text(1));
            } catch (RuntimeException e2) {
                throw new FactoryException("Unsupported WKT: " + wkt, e2);
            }
        }
        return "PROJCS".equals(root.key) ? new DefaultProjectedCRS(wkt, proj4) : new DefaultGeographicCRS(wkt, proj4);
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) throws FactoryException {
        return findMathTransform(source, target, false);
    }

    /** Datum shifts are those proj4j knows (TOWGS84 or the EPSG definition); lenient changes nothing here. */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient)
            throws FactoryException {
        if (!(source instanceof AbstractCRS) || !(target instanceof AbstractCRS)) {
            throw new FactoryException("No transform from " + source + " to " + target);
        }
        CoordinateTransform transform = new CoordinateTransformFactory()
                .createTransform(((AbstractCRS) source).getProj4(), ((AbstractCRS) target).getProj4());
        return (src, srcOff, dst, dstOff, numPts) -> {
            ProjCoordinate in = new ProjCoordinate();
            ProjCoordinate out = new ProjCoordinate();
            for (int i = 0; i < numPts; i++) {
                in.x = src[srcOff + 2 * i];
                in.y = src[srcOff + 2 * i + 1];
                try {
                    synchronized (transform) {
                        transform.transform(in, out);
                    }
                } catch (RuntimeException e) {
                    throw new TransformException("Cannot transform (" + in.x + ", " + in.y + ")", e);
                }
                dst[dstOff + 2 * i] = out.x;
                dst[dstOff + 2 * i + 1] = out.y;
            }
        };
    }

    private static String toProj4(Node root) throws FactoryException {
        boolean projected = "PROJCS".equals(root.key);
        Node geo = projected ? root.child("GEOGCS") : root;
        Node datum = geo == null || !"GEOGCS".equals(geo.key) ? null : geo.child("DATUM");
        Node spheroid = datum == null ? null : datum.child("SPHEROID");
        if (spheroid == null) throw new FactoryException("No GEOGCS/DATUM/SPHEROID in " + root.key);
        StringBuilder p = new StringBuilder();
        if (projected) {
            Node projection = root.child("PROJECTION");
            String proj = projection == null ? null : PROJECTIONS.get(projection.text(0).toLowerCase(Locale.ROOT));
            if (proj == null) throw new FactoryException("Unsupported projection in " + root.text(0));
            p.append("+proj=").append(proj);
            for (Object arg : root.args) {
                if (arg instanceof Node && "PARAMETER".equals(((Node) arg).key)) {
                    String key = PARAMETERS.get(((Node) arg).text(0).toLowerCase(Locale.ROOT));
                    // A PARAMETER whose name is not in the table is dropped without error, so its
                    // value never reaches the proj4 definition.
                    if (key != null) p.append(" +").append(key).append('=').append(((Node) arg).number(1));
                }
            }
            Node unit = root.child("UNIT");
            p.append(" +to_meter=").append(unit == null ? 1.0 : unit.number(1));
        } else {
            p.append("+proj=longlat");
        }
        double a = spheroid.number(1);
        double rf = spheroid.number(2);
        // proj4j misreads +rf, so the ellipsoid goes in as +a/+b
        p.append(" +a=").append(a).append(" +b=").append(rf == 0 ? a : a * (1 - 1 / rf));
        Node towgs84 = datum.child("TOWGS84");
        if (towgs84 != null) {
            p.append(" +towgs84=");
            for (int i = 0; i < towgs84.args.size(); i++) p.append(i > 0 ? "," : "").append(towgs84.number(i));
        }
        Node primem = geo.child("PRIMEM");
        if (primem != null && primem.number(1) != 0) p.append(" +pm=").append(primem.number(1));
        return p.append(" +no_defs").toString();
    }

    private static synchronized Properties epsgWkt() {
        if (epsgWkt == null) {
            Properties properties = new Properties();
            try (InputStream in = CRS.class.getResourceAsStream("/proj4/wkt/epsg.properties")) {
                if (in != null) properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            epsgWkt = properties;
        }
        return epsgWkt;
    }

    /** One WKT element: KEY[arg, ...]; an arg is a String (quoted text, number or bare word) or a Node. */
    private static final class Node {
        final String key;
        final List<Object> args = new ArrayList<>();

        Node(String key) {
            this.key = key;
        }

        Node child(String childKey) {
            for (Object arg : args) {
                if (arg instanceof Node && ((Node) arg).key.equals(childKey)) return (Node) arg;
            }
            return null;
        }

        String text(int i) {
            return i < args.size() ? String.valueOf(args.get(i)) : "";
        }

        double number(int i) {
            return Double.parseDouble(text(i));
        }
    }

    private static final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        Node node() {
            Node node = new Node(word().toUpperCase(Locale.ROOT));
            char open = next();
            if (open != '[' && open != '(') throw new IllegalArgumentException("'[' expected at " + pos);
            while (true) {
                skip();
                char c = s.charAt(pos);
                if (c == '"') {
                    int end = s.indexOf('"', pos + 1);
                    node.args.add(s.substring(pos + 1, end));
                    pos = end + 1;
                } else {
                    int start = pos;
                    String w = word();
                    skip();
                    if (s.charAt(pos) == '[' || s.charAt(pos) == '(') {
                        pos = start;
                        node.args.add(node());
                    } else {
                        node.args.add(w);
                    }
                }
                char sep = next();
                if (sep == ']' || sep == ')') return node;
                if (sep != ',') throw new IllegalArgumentException("',' expected at " + pos);
            }
        }

        private String word() {
            skip();
            int start = pos;
            while (pos < s.length() && "[](),\"".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos))) pos++;
            return s.substring(start, pos);
        }

        private char next() {
            skip();
            return s.charAt(pos++);
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }
    }
}
