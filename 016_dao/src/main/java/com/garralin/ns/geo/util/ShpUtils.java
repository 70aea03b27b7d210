/*
 * Reads polygon data from shapefiles, boundary-point text files and Excel sheets into one result
 * map, and writes geometries out as a zipped shapefile. Each reader ends in result, which wraps
 * the WKT map and the attribute map with a status, a bounding box and the file type. Shapefile
 * reading can reproject each feature to geographic CGCS2000 using a .prj file, chooses the DBF
 * charset from its header, and can merge all shapes into one. Writing needs the injected upload
 * directory, so it is the only instance method, and each export gets its own random folder.
 */
package com.garralin.ns.geo.util;

import cn.hutool.core.util.ZipUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelReader;

import com.garralin.ns.base.util.GeometryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.geotools.data.FeatureWriter;
import org.geotools.data.PrjFileReader;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 导入的 shp/txt/Excel 转 WKT，WKT 转 shp 压缩包。
 * 读出的结果：status、geos{键→wkt}、dkList{键→属性}、bounds[minX,minY,maxX,maxY]、fileType，txt 另有 xmxx（文件头）。
 */
@Component
public class ShpUtils {

    /**
     * WKT of the target geographic CRS; it is parsed again on every read that needs a transform.
     */
    static final String CGCS2000 = "GEOGCS[\"GCS_China_Geodetic_Coordinate_System_2000\",DATUM[\"D_China_2000\",SPHEROID[\"CGCS2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433],AUTHORITY[\"EPSG\",4490]]";

    /**
     * Shared factory with default precision and no SRID, used to build polygons and unions.
     */
    static final GeometryFactory FACTORY = new GeometryFactory();

    /**
     * Root folder for exports; because it is injected, write2Shape works only on a Spring-managed
     * instance.
     */
    @Value("${project.uploadDir}")
    private String uploadDir;

    /** 读 shp（同名 .prj 存在时转到 CGCS2000 经纬度） */
    public static Map readShp2WKT(String shpPath) throws Exception {
        return readShp2WKT(shpPath, false);
    }

    /** union 为 true 时全部图形合并为一个 */
    public static Map readShp2WKT(String shpPath, boolean union) throws Exception {
        // The .prj is looked for next to the .shp under the same base name, so /d/a.shp uses
        // /d/a.prj.
        return readShp(shpPath, FilenameUtils.removeExtension(shpPath) + ".prj", union);
    }

    /** 读 shp，按给定的 .prj 转到 CGCS2000 经纬度 */
    public static Map readShp2WKT2(String shpPath, String prjPath) throws Exception {
        return readShp(shpPath, prjPath, false);
    }

    private static Map readShp(String shpPath, String prjPath, boolean union) throws Exception {
        // Stays null when no .prj is found, and then the coordinates are kept exactly as stored.
        MathTransform transform = null;
        if (prjPath != null && new File(prjPath).exists()) {
            try (FileInputStream in = new FileInputStream(prjPath); FileChannel channel = in.getChannel()) {
                PrjFileReader reader = new PrjFileReader(channel);
                CoordinateReferenceSystem crs = reader.getCoordinateReferenceSystem();
                reader.close();
                // The lenient flag lets the transform be built even when datum-shift parameters
                // are missing, instead of throwing.
                transform = CRS.findMathTransform(crs, CRS.parseWKT(CGCS2000), true);
            }
        }
        ShapefileDataStore store = (ShapefileDataStore) new ShapefileDataStoreFactory().createDataStore(new File(shpPath).toURI().toURL());
        // Attribute text is decoded with the charset detected from the DBF header.
        store.setCharset(dbfCharset(FilenameUtils.removeExtension(shpPath) + ".dbf"));
        String base = FilenameUtils.getBaseName(shpPath);
        Map<String, String> geos = new LinkedHashMap<>();
        Map<String, Map<String, String>> dkList = new LinkedHashMap<>();
        List<Geometry> all = new ArrayList<>();
        SimpleFeatureIterator it = store.getFeatureSource().getFeatures().features();
        try {
            int i = 0;
            while (it.hasNext()) {
                SimpleFeature feature = it.next();
                Geometry geometry = (Geometry) feature.getDefaultGeometry();
                // Features without a geometry are skipped and do not use up a key number, so the
                // keys stay consecutive.
                if (geometry == null) {
                    continue;
                }
                if (transform != null) {
                    geometry = JTS.transform(geometry, transform);
                }
                all.add(geometry);
                // Each key is the file's base name plus a 1-based counter, such as parcels_1 and
                // parcels_2.
                String key = base + "_" + (++i);
                geos.put(key, geometry.toText());
                Map<String, String> attrs = new LinkedHashMap<>();
                for (Property p : feature.getProperties()) {
                    // Every non-geometry attribute is stored as a string, and null values become
                    // empty strings.
                    if (!(p.getValue() instanceof Geometry)) {
                        attrs.put(p.getName().getLocalPart(), p.getValue() == null ? "" : p.getValue().toString());
                    }
                }
                dkList.put(key, attrs);
            }
        } finally {
            // The iterator and the store are released even when reading or reprojecting throws.
            it.close();
            store.dispose();
        }
        // With union, the per-feature keys and attributes are dropped and one merged geometry is
        // stored under the bare base name, so dkList comes back empty. When no feature had a
        // geometry, both maps stay empty.
        if (union && !all.isEmpty()) {
            geos.clear();
            dkList.clear();
            geos.put(base, FACTORY.buildGeometry(all).union().toText());
        }
        return result(geos, dkList, all, "shp");
    }

    /** dbf 头第 29 字节为语言驱动标识，0x4d 为 GB2312，其余按 UTF-8 */
    private static Charset dbfCharset(String dbfPath) throws Exception {
        // A missing DBF file also means UTF-8.
        if (!new File(dbfPath).exists()) {
            return StandardCharsets.UTF_8;
        }
        try (InputStream dbf = new FileInputStream(dbfPath)) {
            byte[] head = new byte[30];
            // If the file is shorter than 30 bytes, or the flag byte has any other value, the
            // charset falls back to UTF-8.
            return dbf.read(head) == 30 && head[29] == 0x4d ? Charset.forName("GB2312") : StandardCharsets.UTF_8;
        }
    }

    /** 读界址点坐标 txt（[属性描述] 键=值，地块行以 @ 结尾，点行 点号,圈号,X,Y） */
    public static Map readTxt2WKT(File file) throws Exception {
        return TxtUtil.read(file);
    }

    /**
     * 读 Excel 第一张表：表头一行，其后每行 地块编号、圈号、X（经度）、Y（纬度）；同一地块的圈依次组成面（落在已有面内的圈为洞）。
     */
    public static Map readExcel2Wkt(File file) throws Exception {
        Map<String, List<List<Coordinate>>> parcels = new LinkedHashMap<>();
        try (ExcelReader reader = ExcelUtil.getReader(file)) {
            // Reading starts at row index 1, which skips the header row.
            List<List<Object>> rows = reader.read(1);
            String lastKey = null;
            for (List<Object> row : rows) {
                // Rows with fewer than four cells or a blank X are ignored. Y is not checked, so a
                // non-numeric Y makes parseDouble throw and ends the whole read.
                if (row.size() < 4 || row.get(2) == null || String.valueOf(row.get(2)).trim().isEmpty()) {
                    continue;
                }
                String dk = String.valueOf(row.get(0)).trim();
                String ringKey = dk + "#" + String.valueOf(row.get(1)).trim();
                // Parcels keep the order in which they are first seen, because the map is a
                // LinkedHashMap.
                List<List<Coordinate>> rings = parcels.computeIfAbsent(dk, k -> new ArrayList<>());
                // A new ring starts whenever the parcel and ring number differ from the previous
                // row, so rows must be grouped. For example, rows A/1, A/1, A/2, A/1 give parcel A
                // three rings.
                if (!ringKey.equals(lastKey)) {
                    rings.add(new ArrayList<>());
                    lastKey = ringKey;
                }
                rings.get(rings.size() - 1).add(new Coordinate(Double.parseDouble(String.valueOf(row.get(2)).trim()),
                        Double.parseDouble(String.valueOf(row.get(3)).trim())));
            }
        }
        Map<String, String> geos = new LinkedHashMap<>();
        Map<String, Map<String, Object>> dkList = new LinkedHashMap<>();
        List<Geometry> all = new ArrayList<>();
        for (Map.Entry<String, List<List<Coordinate>>> e : parcels.entrySet()) {
            Geometry geometry = rings2Geometry(e.getValue());
            all.add(geometry);
            geos.put(e.getKey(), geometry.toText());
            Map<String, Object> dk = new LinkedHashMap<>();
            dk.put("dkbh", e.getKey());
            // The area is in the squared units of the input coordinates, which means square
            // degrees for longitude and latitude.
            dk.put("DKAREA", geometry.getArea());
            dkList.put(e.getKey(), dk);
        }
        return result(geos, dkList, all, "excel");
    }

    /** 第一个圈为面；其后的圈完全落在面内则挖洞，否则合并 */
    static Geometry rings2Geometry(List<List<Coordinate>> rings) {
        Geometry geometry = null;
        for (List<Coordinate> ring : rings) {
            // Open rings are closed by repeating the first point, as JTS requires. A ring still
            // needs at least four points including the closing one, or createPolygon throws.
            if (!ring.get(0).equals2D(ring.get(ring.size() - 1))) {
                ring.add(new Coordinate(ring.get(0)));
            }
            Geometry polygon = FACTORY.createPolygon(ring.toArray(new Coordinate[0]));
            if (geometry == null) {
                geometry = polygon;
            } else {
                // A ring that lies inside the geometry so far is cut out as a hole, and any other
                // ring is merged. For example, an outer ring, an inner ring and a separate island
                // give a MultiPolygon: one polygon with a hole, plus the island.
                geometry = geometry.contains(polygon) ? geometry.difference(polygon) : geometry.union(polygon);
            }
        }
        return geometry;
    }

    static Map result(Map<String, ?> geos, Map<String, ?> dkList, List<Geometry> geometries, String fileType) {
        // A new Envelope starts out null, so with no geometries the bounds become an empty array
        // instead of four numbers.
        Envelope envelope = new Envelope();
        geometries.forEach(g -> envelope.expandToInclude(g.getEnvelopeInternal()));
        Map rtnMap = new HashMap();
        rtnMap.put("status", "OK");
        rtnMap.put("geos", geos);
        rtnMap.put("dkList", dkList);
        // When present, the bounds are ordered minX, minY, maxX, maxY.
        rtnMap.put("bounds", envelope.isNull() ? new double[0]
                : new double[]{envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY()});
        rtnMap.put("fileType", fileType);
        return rtnMap;
    }

    /**
     * Deletes a file or a whole directory tree; a null argument or a failure is silently ignored.
     */
    public static void deleteFile(File file) {
        FileUtils.deleteQuietly(file);
    }

    /**
     * 图形写成 CGCS2000 的 shp（几何类型 geometryType，如 MultiPolygon），与 .shx/.dbf/.prj 一起打成 zip，返回 zip 路径；无图形时为空 shp。
     */
    public String write2Shape(String fileName, String fileType, Charset charset, String geometryType, List<Geometry> geometries) throws Exception {
        File dir = exportDir();
        // fileType is appended to the base name exactly as given, so it has to include the dot, as
        // in .shp.
        File shp = new File(dir, FilenameUtils.getBaseName(fileName) + fileType);
        Map<String, Serializable> params = new HashMap<>();
        params.put(ShapefileDataStoreFactory.URLP.key, shp.toURI().toURL());
        ShapefileDataStore ds = (ShapefileDataStore) new ShapefileDataStoreFactory().createNewDataStore(params);
        SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
        tb.setCRS(GeometryUtils.getCGCS200CRS());
        tb.setName("shapefile");
        // geometryType is resolved as a class in the JTS geom package, so MultiPolygon becomes
        // org.locationtech.jts.geom.MultiPolygon, and an unknown name throws
        // ClassNotFoundException.
        tb.add("the_geom", Class.forName(Geometry.class.getPackage().getName() + "." + geometryType));
        ds.createSchema(tb.buildFeatureType());
        ds.setCharset(charset);
        // With AUTO_COMMIT, each feature is written without an explicit transaction.
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = ds.getFeatureWriter(ds.getTypeNames()[0], Transaction.AUTO_COMMIT);
        try {
            for (Geometry geometry : geometries) {
                // next() appends a new empty feature, and only its geometry is set before write().
                writer.next().setAttribute("the_geom", geometry);
                writer.write();
            }
        } finally {
            // The writer and the store are closed before zipping, so the files are complete on
            // disk.
            writer.close();
            ds.dispose();
        }
        return zip(dir, fileName);
    }

    File exportDir() {
        // A random hex folder for each export keeps concurrent exports from overwriting each
        // other's files.
        File dir = new File(uploadDir, "export/" + UUID.randomUUID().toString().replace("-", ""));
        dir.mkdirs();
        return dir;
    }

    static String zip(File dir, String fileName) {
        File zip = new File(dir, FilenameUtils.getBaseName(fileName) + ".zip");
        // The folder is listed before the zip is created inside it, so the archive holds only the
        // shapefile parts.
        File[] files = dir.listFiles();
        // Passing false stores the files at the archive root, without the folder name.
        ZipUtil.zip(zip, false, files);
        return zip.getAbsolutePath();
    }
}
