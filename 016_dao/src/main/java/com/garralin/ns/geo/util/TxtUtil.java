/*
 * Converts between JTS geometries and a parcel-boundary coordinate text format. write2Txt flattens
 * each geometry into rings and writes one header row per geometry and one point row per vertex. It
 * then writes the file into the directory from shpUtils.exportDir() and zips it. read decodes the
 * file and sorts its lines by shape into header key-values, parcel rows and point rows grouped
 * into rings. It builds one geometry per parcel and hands the results to ShpUtils.result. When the
 * header names a projected system, gaussTransform swaps each parsed coordinate in place and
 * returns a transform back to longitude/latitude, so it must run before the rings become
 * geometries.
 */
package com.garralin.ns.geo.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.opengis.referencing.operation.MathTransform;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 界址点坐标交换 txt：[属性描述] 下为 键=值，[地块坐标] 下每个地块一行（界址点数,面积,地块编号,地块名称,图形属性,图幅号,地块用途,备注,@），
 * 其后每点一行（点号,圈号,X,Y）。地理坐标系时 X 为经度、Y 为纬度；投影坐标系（高斯-克吕格）时 X 为北坐标、Y 为东坐标。
 */
@Component
public class TxtUtil {

    /**
     * Keys for the first eight comma fields of a parcel row, in order. The trailing "@" field
     * never gets a key because read stops one field short of the row's end.
     */
    private static final String[] DK_FIELDS = {"jzds", "dkmj", "dkbh", "dkmc", "txsx", "tfh", "dkyt", "bz"};

    /**
     * Used only by write2Txt, for exportDir(). That is why write2Txt is an instance method while
     * read is static.
     */
    @Autowired
    private ShpUtils shpUtils;

    /**
     * 图形写成坐标交换 txt（CGCS2000 经纬度）并打成 zip，返回 zip 路径。
     */
    public String write2Txt(String fileName, String fileType, Charset charset, List<Geometry> geometries) throws Exception {
        // The header always declares CGCS2000 geographic degrees. The coordinates below are
        // written as stored, with no reprojection, so x goes out as longitude and y as latitude.
        StringBuilder sb = new StringBuilder("[属性描述]\n坐标系=2000国家大地坐标系(地理坐标系)\n计量单位=度\n[地块坐标]\n");
        for (int i = 0; i < geometries.size(); i++) {
            List<Coordinate[]> rings = new ArrayList<>();
            Geometry geometry = geometries.get(i);
            // Each component of a multi-geometry adds rings. A polygon gives its exterior ring,
            // then each hole. Any other part gives all of its coordinates as one ring.
            for (int n = 0; n < geometry.getNumGeometries(); n++) {
                Geometry part = geometry.getGeometryN(n);
                if (part instanceof Polygon) {
                    rings.add(((Polygon) part).getExteriorRing().getCoordinates());
                    for (int h = 0; h < ((Polygon) part).getNumInteriorRing(); h++) {
                        rings.add(((Polygon) part).getInteriorRingN(h).getCoordinates());
                    }
                } else {
                    rings.add(part.getCoordinates());
                }
            }
            // The point count includes each ring's repeated closing vertex. For example, a square
            // with one square hole gives 5 + 5 = 10.
            int points = rings.stream().mapToInt(r -> r.length).sum();
            // Parcel number and name are both the 1-based index i + 1. The area is
            // geometry.getArea() in the geometry's own units, here square degrees. The shape field
            // is 面, and the sheet, use and remark fields are left empty.
            sb.append(points).append(',').append(geometry.getArea()).append(',').append(i + 1).append(',').append(i + 1).append(",面,,,,@\n");
            // Point numbers J1, J2… run on across all rings of one parcel and restart for the next
            // parcel. The ring number r + 1 is what read uses to split rings apart again.
            int no = 0;
            for (int r = 0; r < rings.size(); r++) {
                for (Coordinate c : rings.get(r)) {
                    sb.append('J').append(++no).append(',').append(r + 1).append(',').append(c.x).append(',').append(c.y).append('\n');
                }
            }
        }
        File dir = shpUtils.exportDir();
        // The name is the base name of fileName plus fileType, so fileType must carry its dot. For
        // example, "a.zip" with ".txt" gives "a.txt". The bytes use the caller's charset.
        Files.write(new File(dir, FilenameUtils.getBaseName(fileName) + fileType).toPath(), sb.toString().getBytes(charset));
        // The return value is whatever path ShpUtils.zip gives for the export directory under
        // fileName.
        return ShpUtils.zip(dir, fileName);
    }

    static Map read(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text;
        try {
            // A strict decoder throws on malformed bytes instead of substituting them. That is
            // what lets non-UTF-8 files fall through to GBK.
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        Map<String, String> xmxx = new LinkedHashMap<>();
        Map<String, Map<String, Object>> dkList = new LinkedHashMap<>();
        Map<String, List<List<Coordinate>>> parcels = new LinkedHashMap<>();
        List<List<Coordinate>> rings = null;
        List<String[]> points = new ArrayList<>();
        String lastRing = null;
        // Splits on both CRLF and LF line ends.
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            // Section headers are skipped and the current section is not tracked, so every later
            // line is classified by its shape alone.
            if (line.isEmpty() || line.startsWith("[")) {
                continue;
            }
            int eq = line.indexOf('=');
            // Any line with '=' after its first character goes into xmxx, wherever it appears. A
            // line starting with '=' falls through to the comma split instead.
            if (eq > 0) {
                xmxx.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                continue;
            }
            String[] f = line.split(",");
            // Parcel rows are recognised only by a trailing "@".
            if (line.endsWith("@")) {
                Map<String, Object> dk = new LinkedHashMap<>();
                // Copies at most eight fields and never the last one. For example,
                // "10,25.3,1,1,面,,,,@" splits into 9 fields, so all eight keys are filled, the
                // empty ones with "".
                for (int i = 0; i < DK_FIELDS.length && i < f.length - 1; i++) {
                    dk.put(DK_FIELDS[i], f[i].trim());
                }
                // A blank dkbh becomes "dk" plus the next count. A repeated dkbh replaces the
                // earlier parcel's attributes and ring list under the same key.
                String key = StringUtils.defaultIfBlank((String) dk.get("dkbh"), "dk" + (dkList.size() + 1));
                dkList.put(key, dk);
                // A fresh ring list per parcel. Resetting lastRing makes the parcel's first point
                // open a new ring.
                rings = new ArrayList<>();
                parcels.put(key, rings);
                lastRing = null;
            } else if (f.length >= 4 && rings != null) {
                // A new ring starts whenever the ring number differs from the previous row's. For
                // example, ring numbers 1,1,1,2,2 give rings of 3 and 2 points.
                if (!f[1].trim().equals(lastRing)) {
                    rings.add(new ArrayList<>());
                    lastRing = f[1].trim();
                }
                // X goes into x and Y into y unchanged. gaussTransform swaps them later when the
                // system is projected. A non-numeric value throws NumberFormatException.
                rings.get(rings.size() - 1).add(new Coordinate(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim())));
            }
        }
        // This is null for geographic input. Otherwise the coordinates in parcels have already
        // been swapped by the time it returns.
        MathTransform transform = gaussTransform(xmxx, parcels);
        Map<String, String> geos = new LinkedHashMap<>();
        List<Geometry> all = new ArrayList<>();
        for (Map.Entry<String, List<List<Coordinate>>> e : parcels.entrySet()) {
            Geometry geometry = ShpUtils.rings2Geometry(e.getValue());
            if (transform != null) {
                // Converts the projected parcel to longitude/latitude on the same spheroid.
                geometry = JTS.transform(geometry, transform);
            }
            all.add(geometry);
            geos.put(e.getKey(), geometry.toText());
            // DKAREA is the area of the final geometry, in the units of its coordinates.
            dkList.get(e.getKey()).put("DKAREA", geometry.getArea());
        }
        Map rtnMap = ShpUtils.result(geos, dkList, all, "txt");
        rtnMap.put("xmxx", xmxx);
        return rtnMap;
    }

    /**
     * 坐标系不是地理坐标系时，按 几度分带、带号（缺省取东坐标的百万位）与椭球（2000/80/54）由高斯-克吕格投影转回同椭球的经纬度；
     * 点行的 X（北）、Y（东）先对调成 x=东、y=北。
     */
    private static MathTransform gaussTransform(Map<String, String> xmxx, Map<String, List<List<Coordinate>>> parcels) throws Exception {
        // The 坐标系 header value alone decides whether a transform is needed.
        String zbx = xmxx.get("坐标系");
        // Returns null when the header is missing, names a geographic system, or no parcel was
        // read. In each of these cases the coordinates are not touched.
        if (zbx == null || zbx.contains("地理坐标系") || parcels.isEmpty()) {
            return null;
        }
        // The swap writes into the Coordinate objects held in parcels, so read sees easting as x
        // and northing as y afterwards. maxEasting is taken after the swap.
        double maxEasting = 0;
        for (List<List<Coordinate>> rings : parcels.values()) {
            for (List<Coordinate> ring : rings) {
                for (Coordinate c : ring) {
                    double north = c.x;
                    c.x = c.y;
                    c.y = north;
                    maxEasting = Math.max(maxEasting, c.x);
                }
            }
        }
        // The band width defaults to 3 when absent or not all digits. isNumeric rejects values
        // like "3.0".
        int width = StringUtils.isNumeric(xmxx.get("几度分带")) ? Integer.parseInt(xmxx.get("几度分带")) : 3;
        // An easting of a million or more carries the zone number in its millions digits.
        boolean prefixed = maxEasting >= 1000000;
        // Without a numeric 带号, the zone is the millions part of the largest easting. For example,
        // 38512345 gives zone 38. Eastings below a million give zone 0.
        int zone = StringUtils.isNumeric(xmxx.get("带号")) ? Integer.parseInt(xmxx.get("带号")) : (int) (maxEasting / 1000000);
        // A 6-degree band uses zone * 6 - 3 and any other width uses zone * 3. For example, zone
        // 38 at 3 degrees gives 114, and zone 19 at 6 degrees gives 111.
        int centralMeridian = width == 6 ? zone * 6 - 3 : zone * 3;
        // Checked in order: "2000" picks CGCS2000, then "80" picks Xian 1980, otherwise Krasovsky
        // 1940.
        String spheroid = zbx.contains("2000") ? "SPHEROID[\"CGCS2000\",6378137.0,298.257222101]"
                : zbx.contains("80") ? "SPHEROID[\"Xian_1980\",6378140.0,298.257]" : "SPHEROID[\"Krasovsky_1940\",6378245.0,298.3]";
        // The target geographic system shares the projection's spheroid and datum name, so the
        // transform applies no datum shift.
        String geogcs = "GEOGCS[\"GCS\",DATUM[\"D\"," + spheroid + "],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
        // The false easting adds the zone prefix when eastings carry it. For example, zone 38
        // gives 38500000 and unprefixed input gives 500000.
        String projcs = "PROJCS[\"Gauss_Kruger\"," + geogcs + ",PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\","
                + (prefixed ? zone * 1000000L + 500000 : 500000) + ".0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\","
                + centralMeridian + "],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
        // Lenient mode lets GeoTools build the transform even without datum-shift parameters.
        return CRS.findMathTransform(CRS.parseWKT(projcs), CRS.parseWKT(geogcs), true);
    }
}
