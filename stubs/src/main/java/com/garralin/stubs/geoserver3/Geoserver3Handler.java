/*
 * Stand-in for the geoserver3 analysis engine (应用支撑服务引擎), mounted at /geoserver3: keeps service
 * definitions, tasks and two polygon layers (DLTB land use, XZQ districts) in memory and answers the
 * /rest/* calls of com.garralin.ns.geoserver3, /rest/djfx-custom(/stat) and /rest/djfxAndStat/{service} by computing from the request (JTS intersections, areas);
 * a djfx-custom job calls back the callBackUrl it was given (GET taskId, status Succeed) a second after it was answered;
 * /rest/analysis/wktExport answers the request's WKTs as a zipped shapefile (.txt: the coordinate txt that /rest/analysis/upload reads);
 * a dtsp service sjyzfx (one query service per layer) is preset for the provincial cloud query, whose rule checks
 * (/rest/dtsp/{service}/rule) test the Blocks against one rule per built-in polygon layer; /rest/jzcx/{service}/queryPhotos places photos at the blocks' vertices;
 * /rest/region/* answer a region group built over the XZQ districts. Custom-datasource analyses (yzfx, query, glfx, glhs) read
 * the layer their analysisDatas[0].dataUrl names ("geoserver:<ds>/<schema>/<layer>", the last segment names the layer; the
 * built-in layers are of phase 2023) or a datasourceUrl shapefile; /analysis/{type}/{key}/fields and algorithmFields list a layer's result fields; /rest/extract/do clips
 * the asked layers to the Blocks into a zipped shapefile per layer (a job, /rest/task/getJobLogsByjobIds, /rest/extract/download);
 * /rest/extract-custom does the same per layer (its own Blocks, or the region its xzqCode names) as a job numbered like the task
 * scheduler's, finished at once (/rest/extract-custom/download); evidence users (jzcx queryUsers/statUsers), iron towers
 * and drones (queryList, getDroneOnOff, getLiveUrl) are built-in points, answered within bufferDistance metres of the Blocks;
 * fzxz land types (the DLBM/DLMC classes of the service's layer), details by name and the report of a scene service.
 */
package com.garralin.stubs.geoserver3;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.io.WKTReader;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static com.garralin.stubs.Http.map;

/**
 * Services, tasks, rule checks and databases live only in these maps and are lost on restart. Each
 * analysis, overlay or extraction is computed within its request and stored at once as a finished
 * task (status 200, progress 100), so no analysis runs in the background; only the djfx-custom
 * callback is sent later.
 */
public class Geoserver3Handler implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final GeometryFactory GF = new GeometryFactory();
    /** The data phase (year) of the built-in layers. */
    private static final String PHASE = "2023";

    /** service type (yzfx, glfx, glhs, query, stat, dtsp, update, ...) -> id -> definition */
    private final Map<String, Map<String, Map<String, Object>>> services = new ConcurrentHashMap<>();
    /** layer name -> features (WKT + attributes) */
    private final Map<String, List<Map<String, Object>>> layers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> tasks = new ConcurrentHashMap<>();
    /** dtsp rule-check task id -> its result ("result") and detail rows ("rows"), kept apart from the analysis results */
    private final Map<String, Map<String, Object>> ruleChecks = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> databases = new ConcurrentHashMap<>();
    /** overlay (djfx-custom) jobs are numbered like the task scheduler's job ids */
    private final AtomicInteger jobSeq = new AtomicInteger();

    /**
     * No other code adds to layers, so a Block outside 112-114E, 28-30N finds no features, and
     * name lookups refuse any layer but DLTB, XZQ, JZRY, TOWER and DRONE.
     */
    public Geoserver3Handler() {
        // 2 x 2 land-use grid and two districts around 112-114E, 28-30N
        String[] dlmc = {"耕地", "林地", "建设用地", "水域"}, dlbm = {"01", "03", "20", "11"};
        for (int i = 0; i < 4; i++) {
            double x = 112 + (i % 2), y = 28 + (i / 2);
            layers.computeIfAbsent("DLTB", k -> new ArrayList<>()).add(feature(box(x, y, x + 1, y + 1),
                    "BSM", String.valueOf(i + 1), "DLBM", dlbm[i], "DLMC", dlmc[i]));
        }
        layers.computeIfAbsent("XZQ", k -> new ArrayList<>()).add(feature(box(112, 28, 113, 30),
                "name", "西区", "district", "甲县", "township", "一镇"));
        layers.get("XZQ").add(feature(box(113, 28, 114, 30), "name", "东区", "district", "乙县", "township", "二镇"));
        // provincial cloud-query (dtsp) service sjyzfx: one query service per layer
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] s : new String[][] {{"sj-dltb", "地类图斑", "DLTB", "1", "DLMC"}, {"sj-xzq", "行政区", "XZQ", "2", "name"}}) {
            Map<String, Object> item = map("id", s[0], "dtspId", "dtsp-sj", "serviceId", s[0], "enable", 1, "serviceAlias", s[1], "serviceName", s[2],
                    "groupType", "基础查询", "layers", List.of(s[2]), "chartType", "table", "order", Integer.valueOf(s[3]), "defaultYear", 2023);
            item.put("serviceInfo", map("name", s[2]));
            List<Object> columns = List.of(map("prop", s[4], "label", s[4]), map("prop", "MJ", "label", "面积"));
            item.put("chartData", map("tableConfig", map("tableColumn", columns), "StatTableConfig", map("tableType", "CommonStat", "tableColumn", columns)));
            items.add(item);
        }
        services.computeIfAbsent("dtsp", k -> new ConcurrentHashMap<>()).put("dtsp-sj", map("id", "dtsp-sj", "name", "sjyzfx", "type", "dtsp", "services", items));
        // an evidence user, an iron tower and a drone at each point: two in the first land-use cell, one far east
        String[] names = {"张三", "李四", "王五"};
        double[][] at = {{112.3, 28.3}, {112.6, 28.6}, {113.7, 29.7}};
        for (int i = 0; i < 3; i++) {
            String point = String.format("POINT(%s %s)", at[i][0], at[i][1]), online = String.valueOf((i + 1) % 2);
            layers.computeIfAbsent("JZRY", k -> new ArrayList<>()).add(feature(point, "USERID", "u" + (i + 1), "NAME", names[i],
                    "DEPT", i == 1 ? "执法大队" : "自然资源所", "ONLINE", online, "LON", String.valueOf(at[i][0]), "LAT", String.valueOf(at[i][1])));
            layers.computeIfAbsent("TOWER", k -> new ArrayList<>()).add(feature(point, "TOWERID", "T" + (i + 1), "NAME", names[i] + "铁塔",
                    "CAMERAS", String.valueOf(i + 1), "LON", String.valueOf(at[i][0]), "LAT", String.valueOf(at[i][1])));
            layers.computeIfAbsent("DRONE", k -> new ArrayList<>()).add(feature(point, "SN", "UAV-00" + (i + 1), "NAME", names[i] + "无人机",
                    "ONLINE", online, "STATE", online, "LON", String.valueOf(at[i][0]), "LAT", String.valueOf(at[i][1])));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/geoserver3", "");
            Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            Object out;
            try {
                out = route(path, q, raw, ex.getRequestHeaders().getFirst("Content-Type"));
            } catch (IllegalArgumentException e) {
                out = env(500, e.getMessage(), null);
            }
            byte[] bytes = out instanceof byte[] ? (byte[]) out : out instanceof String ? ((String) out).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(out);
            Http.send(ex, 200, out instanceof byte[] ? "application/zip" : out instanceof String ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8", bytes);
        } catch (Exception e) {
            Http.send(ex, 500, null, e.toString());
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private Object route(String path, Map<String, String> q, byte[] raw, String contentType) throws Exception {
        // Only a body whose first byte is '{' is read as JSON; a JSON array, or a body with
        // leading whitespace, is treated as empty.
        Map<String, Object> body = raw.length > 0 && (contentType == null || !contentType.startsWith("multipart")) && raw[0] == '{'
                ? JSON.readValue(raw, Map.class) : new LinkedHashMap<>();
        String[] p = path.replaceFirst("^/rest/", "").split("/");
        if (path.equals("/rest/ping")) {
            return env(200, "success", null);
        }
        if (path.matches("/analysis/[^/]+/[^/]+/fields")) {
            return fields(p[3]);
        }
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(Http.form(new String(raw, StandardCharsets.UTF_8)));
        }
        if (p[0].equals("extract")) {
            return extract(p[1], q, body);
        }
        if (p[0].equals("extract-custom") && p.length == 1) {
            return extract("custom", q, body);
        }
        if (p[0].equals("extract-custom") && p[1].equals("download")) {
            return extract("download", Map.of("jobId", String.valueOf(body.get("UniqueTaskID"))), body);
        }
        if (p[0].equals("manage")) {
            return manage(p[1], p.length > 2 ? p[2] : "", q, body);
        }
        if (p[0].equals("task")) {
            return task(p[1], q, body);
        }
        if (p[0].equals("tools")) {
            return p[1].equals("projectArea") ? projectArea(body) : geocode(q);
        }
        if (p[0].equals("dtsp")) {
            return dtsp(p, q, body);
        }
        if (p[0].equals("region")) {
            return region(p[1], q, Http.form(new String(raw, StandardCharsets.UTF_8)));
        }
        if (p[0].equals("rule")) {
            Map<String, Object> svc = byName("dtsp", q.get("serviceName"));
            return env(200, "success", svc == null ? new ArrayList<>() : svc.getOrDefault("rules", new ArrayList<>()));
        }
        if (p[0].equals("report")) {
            return p[1].equals("findResportBySceneServiceId") ? sceneReport(q.get("scheneServiceId"))
                    : report(p[1], q.getOrDefault("taskId", Http.form(new String(raw, StandardCharsets.UTF_8)).get("taskId")));
        }
        if (p[0].equals("analysis") && p.length > 1 && p[1].equals("upload")) {
            return upload(raw, contentType);
        }
        if (p[0].equals("analysis") && p.length > 1 && p[1].equals("wktExport")) {
            return wktExport(body);
        }
        if (p[0].equals("updatetool")) {
            return updateRecords(p[2], q);
        }
        if (p[0].equals("djfx-custom")) {
            return p.length == 1 ? djfx(body) : p[1].equals("resultFields") ? resultFields(body) : djfxStat(body);
        }
        if (p[0].equals("djfxAndStat")) {
            return djfxAndStat(p.length > 1 ? p[1] : "", body);
        }
        String type = p[0], name = p.length > 1 ? p[1] : "";
        if (name.equals("getCoverInfo")) {
            return cover(q.get("uniqueTaskId"));
        }
        if (p.length > 2 && p[2].equals("metadata")) {
            return metadata(type, name);
        }
        if (p.length > 2 && p[2].equalsIgnoreCase("StatByResult")) {
            return env(200, "success", stat((List<Map<String, Object>>) body.get("analysisResult"), "DLMC"));
        }
        if (p.length > 2 && p[2].equals("queryPhotos")) {
            return photos(body);
        }
        if (p.length > 2 && List.of("queryUsers", "statUsers", "towers", "queryList", "getDroneOnOff", "getLiveUrl").contains(p[2])) {
            return evidence(p[2], body);
        }
        if (p.length > 2 && p[2].equals("info")) {
            Map<String, Object> svc = byName(type, name);
            return svc == null ? env(500, "服务不存在：" + name, null) : env(200, "success", svc);
        }
        if (name.equals("algorithmFields")) {
            return env(200, "success", fieldsOf(source(body, body)));
        }
        if (name.equals("custom-datasource")) {
            return custom(type, body);
        }
        return analyse(type, name, body);
    }

    /** Evidence photos (jzcx): one taken now at each vertex of the Blocks, paged by filter.page/rows. */
    @SuppressWarnings("unchecked")
    private Object photos(Map<String, Object> body) throws Exception {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Map<String, Object>> photos = new LinkedHashMap<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) body.getOrDefault("Blocks", new ArrayList<>())) {
            for (Coordinate c : new WKTReader(GF).read(String.valueOf(ci(b, "wkt"))).getCoordinates()) {
                String id = c.x + "_" + c.y;
                // No photo store is read: each distinct vertex of the Blocks becomes one record
                // stamped with the current time, with its ID built from the coordinates. A square
                // block, whose closing vertex repeats the first, yields four photos.
                photos.putIfAbsent(id, map("ID", id, "TIME", now, "F_HASH", Integer.toHexString(id.hashCode()), "F_SERVERPATH", "jzcx/" + id + ".jpg",
                        "PREVIEWURL", "/rest/jzcx/photo/" + id, "AZIMUTH", "0", "TYPE", 1, "LAT", c.y, "LON", c.x, "PSRY", body.get("ApplicationGUID")));
            }
        }
        return page(body, new ArrayList<>(photos.values()));
    }

    /** One page (filter.page/rows, default 1 and 10) of the found rows, with their total. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> page(Map<String, Object> body, List<Map<String, Object>> found) {
        Map<String, Object> filter = (Map<String, Object>) body.getOrDefault("filter", Map.of());
        int rows = ((Number) filter.getOrDefault("rows", 10)).intValue(), page = ((Number) filter.getOrDefault("page", 1)).intValue();
        Map<String, Object> env = env(200, "success", found.stream().skip((long) (page - 1) * rows).limit(rows).collect(Collectors.toList()));
        env.put("total", found.size());
        return env;
    }

    /**
     * queryUsers (jzcx), towers (irontower), queryList (drone): the points near the request (see near), paged by filter.page/rows;
     * statUsers, getDroneOnOff: how many of them are online and offline; getLiveUrl: the live stream of the first online drone of that sn.
     */
    @SuppressWarnings("unchecked")
    private Object evidence(String op, Map<String, Object> body) throws Exception {
        List<Map<String, Object>> found = near(op.endsWith("Users") ? "JZRY" : op.equals("towers") ? "TOWER" : "DRONE", body);
        long online = found.stream().filter(f -> "1".equals(f.get("ONLINE"))).count();
        if (op.equals("statUsers") || op.equals("getDroneOnOff")) {
            return env(200, "success", map("TOTAL", found.size(), "ONLINE", online, "OFFLINE", found.size() - online));
        }
        if (op.equals("getLiveUrl")) {
            // The live address is only composed from the drone's SN; no stream stands behind it.
            return online == 0 ? env(500, "无人机不在线：" + body.get("sn"), null) : env(200, "success", found.stream().filter(f -> "1".equals(f.get("ONLINE")))
                    .map(f -> map("SN", f.get("SN"), "LIVEURL", "rtmp://localhost/live/" + f.get("SN"))).findFirst().get());
        }
        return page(body, found.stream().map(f -> {
            Map<String, Object> row = new LinkedHashMap<>(f);
            row.remove("WKT");
            return row;
        }).collect(Collectors.toList()));
    }

    /** The points of a built-in layer within bufferDistance metres of the Blocks (none: all) that match the request's sn, state and online. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> near(String layer, Map<String, Object> body) throws Exception {
        // Metres become degrees by dividing by 111320 on both axes, with no latitude correction. A
        // 1000 m buffer is therefore about 0.009 degrees both east-west and north-south.
        double buffer = ((Number) body.getOrDefault("bufferDistance", 0)).doubleValue() / 111320d;
        List<Geometry> range = new ArrayList<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) body.getOrDefault("Blocks", new ArrayList<>())) {
            range.add(new WKTReader(GF).read(String.valueOf(ci(b, "wkt"))).buffer(buffer));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> f : layers.get(layer)) {
            Geometry g = new WKTReader(GF).read((String) f.get("WKT"));
            if ((range.isEmpty() || range.stream().anyMatch(r -> r.intersects(g)))
                    && List.of("sn", "state", "online").stream().allMatch(k -> body.get(k) == null || String.valueOf(body.get(k)).equals(ci(f, k)))) {
                found.add(f);
            }
        }
        return found;
    }

    /**
     * Range-file upload: reads the fileData parts as coordinate txt (a block line ends with "@", then
     * point lines "J1,ring,x,y" with x the northing) and answers each block as a polygon WKT.
     */
    private Object upload(byte[] raw, String contentType) throws Exception {
        List<Map<String, Object>> blocks = new ArrayList<>();
        org.locationtech.jts.geom.Envelope extent = new org.locationtech.jts.geom.Envelope();
        for (String part : Http.parts(raw, contentType, "fileData")) {
            Map<Integer, List<Coordinate>> rings = null;
            for (String line : (new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) + "\n@").split("\r?\n")) {
                line = line.trim();
                if (line.endsWith("@")) {
                    if (rings != null && !rings.isEmpty()) {
                        List<Geometry> polygons = new ArrayList<>();
                        for (List<Coordinate> ring : rings.values()) {
                            ring.add(ring.get(0));
                            polygons.add(GF.createPolygon(ring.toArray(new Coordinate[0])));
                        }
                        Geometry block = polygons.get(0);
                        for (Geometry hole : polygons.subList(1, polygons.size())) {
                            block = block.difference(hole);
                        }
                        // the txt's degrees are CGCS2000 geographic coordinates (wkid 4490)
                        blocks.add(map("wkt", block.toText(), "wkid", 4490));
                        extent.expandToInclude(block.getEnvelopeInternal());
                    }
                    rings = new TreeMap<>();
                } else if (rings != null && line.matches("(?i)J\\d+,\\d+,[-\\d.]+,[-\\d.]+")) {
                    String[] v = line.split(",");
                    List<Coordinate> ring = rings.computeIfAbsent(Integer.valueOf(v[1]), k -> new ArrayList<>());
                    Coordinate c = new Coordinate(Double.parseDouble(v[3]), Double.parseDouble(v[2]));
                    if (ring.isEmpty() || !ring.get(0).equals2D(c)) {
                        ring.add(c);
                    }
                }
            }
        }
        if (blocks.isEmpty()) {
            return env(500, "文件中没有地块坐标", null);
        }
        Map<String, Object> out = env(200, "success", null);
        out.put("xmxx", map("blocks", blocks));
        out.putAll(map("xmin", extent.getMinX(), "xmax", extent.getMaxX(), "ymin", extent.getMinY(), "ymax", extent.getMaxY()));
        return out;
    }

    /**
     * Writes the blocks' WKTs (numbered ID; .prj from the first block's wkid) as fileName.shp/.shx/.dbf and answers them zipped;
     * fileType .txt answers them as a coordinate txt (see coordinateTxt).
     */
    @SuppressWarnings("unchecked")
    private Object wktExport(Map<String, Object> body) throws Exception {
        List<Map<String, Object>> blocks = (List<Map<String, Object>>) body.getOrDefault("blocks", new ArrayList<>());
        String fileType = String.valueOf(body.get("fileType")).toLowerCase();
        if (!List.of(".shp", ".txt").contains(fileType)) {
            return env(500, "不支持的导出类型：" + body.get("fileType"), null);
        }
        if (blocks.isEmpty()) {
            return env(500, "没有要导出的图形", null);
        }
        if (fileType.equals(".txt")) {
            return coordinateTxt(blocks, body.getOrDefault("fileName", "export"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : blocks) {
            rows.add(map("ID", rows.size() + 1, "WKT", ci(b, "wkt")));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            shapefile(out, String.valueOf(body.getOrDefault("fileName", "export")), rows, ci(blocks.get(0), "wkid"));
        }
        return zip.toByteArray();
    }

    /**
     * The blocks as the coordinate txt that upload reads: under [地块坐标], per polygon a line "points,hectares,number,name-number,面,,,,@",
     * then each ring's points "J<n>,<ring>,y,x" (the ring closed by its first point again).
     */
    private static String coordinateTxt(List<Map<String, Object>> blocks, Object fileName) throws Exception {
        StringBuilder txt = new StringBuilder("[地块坐标]\n");
        int n = 0;
        for (Map<String, Object> b : blocks) {
            Geometry g = new WKTReader(GF).read(String.valueOf(ci(b, "wkt")));
            for (int i = 0; i < g.getNumGeometries(); i++) {
                org.locationtech.jts.geom.Polygon polygon = (org.locationtech.jts.geom.Polygon) g.getGeometryN(i);
                StringBuilder points = new StringBuilder();
                int j = 0;
                for (int r = 0; r <= polygon.getNumInteriorRing(); r++) {
                    Coordinate[] ring = (r == 0 ? polygon.getExteriorRing() : polygon.getInteriorRingN(r - 1)).getCoordinates();
                    int first = j + 1;
                    for (int k = 0; k < ring.length; k++) {
                        points.append(String.format("J%d,%d,%s,%s\n", k == ring.length - 1 ? first : ++j, r + 1,
                                java.math.BigDecimal.valueOf(ring[k].y).toPlainString(), java.math.BigDecimal.valueOf(ring[k].x).toPlainString()));
                    }
                }
                n++;
                txt.append(String.format("%d,%.4f,%d,%s-%d,面,,,,@\n", j, area(polygon) / 10000, n, fileName, n)).append(points);
            }
        }
        return txt.toString();
    }

    /** Writes the rows (WKT and attributes; the CRS of wkid when a number) as base.shp/.shx/.dbf (.prj) into the zip. */
    private static void shapefile(java.util.zip.ZipOutputStream zip, String base, List<Map<String, Object>> rows, Object wkid) throws Exception {
        Path dir = Files.createTempDirectory("shp");
        try {
            SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
            builder.setName("export");
            if (wkid instanceof Number) {
                builder.setCRS(CRS.decode("EPSG:" + wkid));
            }
            builder.add("the_geom", Geometry.class);
            List<String> names = new ArrayList<>(rows.isEmpty() ? List.of() : rows.get(0).keySet());
            names.remove("WKT");
            for (String n : names) {
                Object v = rows.get(0).get(n);
                builder.add(n, v instanceof Integer ? Integer.class : v instanceof Number ? Double.class : String.class);
            }
            ShapefileDataStore store = new ShapefileDataStore(dir.resolve("export.shp").toUri().toURL());
            store.setCharset(StandardCharsets.UTF_8);
            store.createSchema(builder.buildFeatureType());
            try (FeatureWriter<SimpleFeatureType, SimpleFeature> writer = store.getFeatureWriter("export", Transaction.AUTO_COMMIT)) {
                for (Map<String, Object> row : rows) {
                    SimpleFeature f = writer.next();
                    f.setAttribute("the_geom", new WKTReader(GF).read(String.valueOf(row.get("WKT"))));
                    for (String n : names) {
                        f.setAttribute(n, row.get(n));
                    }
                    writer.write();
                }
            }
            for (File f : dir.toFile().listFiles()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(base + f.getName().substring("export".length())));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        } finally {
            for (File f : dir.toFile().listFiles()) {
                f.delete();
            }
            dir.toFile().delete();
        }
    }

    // ---- service definitions ----

    @SuppressWarnings("unchecked")
    private Object manage(String type, String op, Map<String, String> q, Map<String, Object> body) {
        Map<String, Map<String, Object>> store = services.computeIfAbsent(type, k -> new ConcurrentHashMap<>());
        switch (op) {
            case "checkIsExist":
                return env(200, "success", byName(type, q.get("serviceName")) != null);
            case "findDetail":
                return env(200, "success", type.equals("servicebase") ? anyById(q.get("id")) : store.get(q.get("id")));
            case "findByName":
            case "findDetailByName":
                return env(200, "success", byName(type, q.containsKey("name") ? q.get("name") : q.get("serviceName")));
            case "save":
                if (body.get("name") == null) {
                    throw new IllegalArgumentException("服务名称不能为空");
                }
                Map<String, Object> old = byName(type, (String) body.get("name"));
                if (old != null && !Objects.equals(old.get("id"), body.get("id"))) {
                    throw new IllegalArgumentException("已存在同名服务：" + body.get("name"));
                }
                if (body.get("id") == null) {
                    body.put("id", UUID.randomUUID().toString());
                }
                body.put("type", type);
                store.put((String) body.get("id"), body);
                return env(200, "success", body);
            case "delete":
                return store.remove(q.get("id")) != null ? env(200, "success", true) : env(500, "服务不存在：" + q.get("id"), null);
            case "findAll":
            case "findCustoms":
                return env(200, "success", new ArrayList<>(store.values()));
            case "findByType":
                return env(200, "success", new ArrayList<>(services.getOrDefault(q.get("type"), Map.of()).values()));
            case "grantedById":
                Map<String, Object> svc = anyById(q.get("serviceId"));
                if (svc == null) {
                    return env(500, "服务不存在：" + q.get("serviceId"), null);
                }
                ((Map<String, Object>) svc.computeIfAbsent("grants", k -> new LinkedHashMap<>())).put(q.get("appId"), true);
                return env(200, "success", null);
            case "queryLandType":
                return store.containsKey(q.get("id")) ? env(200, "success", landTypes(layerOf(String.valueOf(store.get(q.get("id")).get("name")))))
                        : env(500, "服务不存在：" + q.get("id"), null);
            case "useSeparateDatasource":
                return env(200, "success", true);
            case "findDatabaseByKey":
                return env(200, "success", databases.get(q.get("key")));
            case "saveDatabase":
                databases.put((String) body.get("key"), body);
                return env(200, "success", body);
            default:
                throw new IllegalArgumentException("未知接口：" + type + "/" + op);
        }
    }

    private Map<String, Object> byName(String type, String name) {
        return services.getOrDefault(type, Map.of()).values().stream().filter(s -> Objects.equals(s.get("name"), name)).findFirst().orElse(null);
    }

    private Map<String, Object> anyById(String id) {
        return services.values().stream().map(m -> m.get(id)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private Object metadata(String type, String name) {
        Map<String, Object> svc = byName(type, name);
        if (svc == null) {
            throw new IllegalArgumentException("服务不存在：" + name);
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("url", "/rest/" + type + "/" + name);
        meta.put("serviceName", name);
        meta.put("serviceType", type);
        meta.put("method", "POST");
        meta.put("produces", "application/json;charset=UTF-8");
        meta.put("paramsInfo", List.of(map("name", "Blocks", "type", "Array", "alias", "分析地块", "order", 1, "required", true)));
        List<Map<String, Object>> fields = new ArrayList<>();
        List<Map<String, Object>> layer = layers.get(String.valueOf(svc.get("layer")));
        if (layer != null && !layer.isEmpty()) {
            int i = 1;
            for (String f : layer.get(0).keySet()) {
                fields.add(map("name", f, "type", "String", "alias", f, "order", i++));
            }
        }
        meta.put("resultsInfo", fields);
        return env(200, "success", meta);
    }

    // ---- analysis ----

    @SuppressWarnings("unchecked")
    private Object analyse(String type, String name, Map<String, Object> body) throws Exception {
        List<Map<String, Object>> blocks = (List<Map<String, Object>>) body.getOrDefault("Blocks", new ArrayList<>());
        Object results;
        if (type.equals("glfx") || type.equals("glhs")) {
            Map<String, Object> svc = byName(type, name);
            if (svc == null) {
                throw new IllegalArgumentException("服务不存在：" + name);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) svc.getOrDefault("yzfxList", new ArrayList<>())) {
                Map<String, Object> yzfx = services.getOrDefault("yzfx", Map.of()).get(String.valueOf(item.get("yzfxId")));
                if (yzfx == null) {
                    continue;
                }
                // labelled with the yzfx service's name, by which the caller matches each result to its item
                list.add(map("ServiceType", yzfx.get("name"), "LayerName", yzfx.get("layer"), "LayerAlias", yzfx.get("layerAlias"),
                        "CurrentYear", item.get("year"), "order", item.get("order"), "Order", item.get("order"),
                        "Results", intersect(String.valueOf(yzfx.get("layer")), blocks, null)));
            }
            results = list;
        } else if (type.equals("flow") || type.equals("fzxz")) {
            results = intersect("DLTB", blocks, null);
        } else {
            Map<String, Object> svc = byName("yzfx".equals(type) ? "yzfx" : type, name);
            String layer = svc != null ? String.valueOf(svc.get("layer")) : name.equals("custom-datasource") ? (String) body.get("layer") : name;
            Map<String, Object> filter = (Map<String, Object>) body.get("filter");
            results = intersect(layer, blocks, filter == null ? null : (String) filter.get("whereclause"));
            if (type.equals("stat")) {
                results = stat((List<Map<String, Object>>) results, "DLMC");
            }
        }
        String taskId = newTask(name, body, results);
        Map<String, Object> env = env(200, "success", results);
        env.put("UniqueTaskID", taskId);
        env.put("AnalysisID", body.get("AnalysisID"));
        return env;
    }

    /** Intersects each block with the layer's features; a whereclause "F='v'" keeps matching features only. */
    private List<Map<String, Object>> intersect(String layerName, List<Map<String, Object>> blocks, String where) throws Exception {
        List<Map<String, Object>> layer = layers.get(layerName);
        if (layer == null) {
            throw new IllegalArgumentException("图层不存在：" + layerName);
        }
        return intersect(layer, blocks, where);
    }

    private static List<Map<String, Object>> intersect(List<Map<String, Object>> layer, List<Map<String, Object>> blocks, String where) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> block : blocks) {
            Geometry g = new WKTReader(GF).read(String.valueOf(ci(block, "wkt")));
            for (Map<String, Object> f : layer) {
                if (where != null && !where.isEmpty() && !matches(f, where)) {
                    continue;
                }
                Geometry fg = new WKTReader(GF).read((String) f.get("WKT"));
                if (!g.intersects(fg)) {
                    continue;
                }
                Geometry part = g.intersection(fg);
                Map<String, Object> row = new LinkedHashMap<>(f);
                row.put("DK_ID", ci(block, "dk_id"));
                row.put("WKT", part.toText());
                row.put("MJ", area(part));
                row.put("YZMJ", row.get("MJ"));
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Only one equality is understood: the clause is split at its first '=' and its quotes are
     * dropped. DLMC='耕地' works, but DLBM='01' AND DLMC='耕地' compares DLBM with 01 AND DLMC=耕地 and
     * matches nothing, unlike an SQL where clause.
     */
    private static boolean matches(Map<String, Object> f, String where) {
        String[] kv = where.split("=", 2);
        return kv.length == 2 && Objects.equals(String.valueOf(f.get(kv[0].trim())), kv[1].trim().replace("'", ""));
    }

    private static List<Map<String, Object>> stat(List<Map<String, Object>> rows, String field) {
        Map<Object, Double> sums = new TreeMap<>();
        for (Map<String, Object> r : rows == null ? List.<Map<String, Object>>of() : rows) {
            sums.merge(String.valueOf(r.get(field)), ((Number) r.getOrDefault("MJ", 0)).doubleValue(), Double::sum);
        }
        return sums.entrySet().stream().map(e -> map(field, e.getKey(), "MJ", e.getValue())).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private Object cover(String taskId) {
        Map<String, Object> t = tasks.get(taskId);
        if (t == null) {
            return env(500, "任务不存在：" + taskId, null);
        }
        Object result = t.get("result");
        List<Map<String, Object>> rows = result instanceof List ? (List<Map<String, Object>>) result : List.of();
        double covered = rows.stream().mapToDouble(r -> ((Number) r.getOrDefault("MJ", 0)).doubleValue()).sum();
        return env(200, "success", map("UniqueTaskID", taskId, "count", rows.size(), "coverArea", covered, "stat", stat(rows, "DLMC")));
    }

    // ---- overlay statistics (djfx-custom) ----

    /** Overlays layer1 with layer2 ("geoserver:<ds>/<schema>/<layer>", the last segment names the layer). */
    private Object djfx(Map<String, Object> body) throws Exception {
        String[] names = {String.valueOf(body.get("layer1Url")), String.valueOf(body.get("layer2Url"))};
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f1 : layer(names[0])) {
            Geometry g1 = new WKTReader(GF).read((String) f1.get("WKT"));
            for (Map<String, Object> f2 : layer(names[1])) {
                Geometry part = g1.intersection(new WKTReader(GF).read((String) f2.get("WKT")));
                if (!part.isEmpty() && part.getArea() > 0) {
                    Map<String, Object> row = new LinkedHashMap<>(f2);
                    row.putAll(f1);
                    row.put("WKT", part.toText());
                    row.put("MJ", area(part));
                    rows.add(row);
                }
            }
        }
        // Job ids come from jobSeq, so djfx-custom and extract-custom jobs share one count, 1, 2,
        // 3. The rows are every overlapping pair of the two whole layers; no Blocks limit them.
        String id = newTask(String.valueOf(jobSeq.incrementAndGet()), "djfx-custom", body, rows);
        Map<String, Object> t = tasks.get(id);
        callBack(body.get("callBackUrl"), id);
        // answered as a started job, as the task scheduler does; /rest/task/findTaskById then reports it finished (200)
        return env(200, "success", map("taskId", Integer.valueOf(id), "status", "Running", "progress", 0, "startTime", t.get("startTime")));
    }

    /** Reports the finished job to the callBackUrl it was given (GET taskId, status Succeed, progress, times) a second after answering, once the caller holds the job id. */
    private static void callBack(Object url, String id) {
        // The callback is tried once, on the common pool after one second, and a failure is
        // dropped without retry. Its startTime and endTime are both the moment of the answer.
        if (url == null || String.valueOf(url).isEmpty()) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = format.format(new Date()).replace(" ", "%20");
        URI to = URI.create(url + "?taskId=" + id + "&status=Succeed&progress=100&startTime=" + time + "&endTime=" + time);
        CompletableFuture.runAsync(() -> {
            try {
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(to).build(), HttpResponse.BodyHandlers.discarding());
            } catch (Exception e) {
                // no one answers there: the job stays readable through /rest/task/findTaskById
            }
        }, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
    }

    /** The built-in layer a data URL names by its last segment (any case). */
    private List<Map<String, Object>> layer(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return layers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name)).map(Map.Entry::getValue).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("图层不存在：" + url));
    }

    /** Groups the rows of overlay job djfxTaskId (filtered by whereclause and Blocks) by groupFields and sums statFields. */
    @SuppressWarnings("unchecked")
    private Object djfxStat(Map<String, Object> body) throws Exception {
        Map<String, Object> t = tasks.get(String.valueOf(body.get("djfxTaskId")));
        if (t == null) {
            return env(500, "任务不存在：" + body.get("djfxTaskId"), null);
        }
        Map<String, Object> filter = (Map<String, Object>) body.get("filter");
        String where = filter == null ? null : (String) filter.get("whereclause");
        List<Map<String, Object>> blocks = (List<Map<String, Object>>) body.get("Blocks");
        List<String> groups = List.of(String.valueOf(body.getOrDefault("groupFields", "")).split(","));
        List<String> stats = new ArrayList<>();
        for (Object f : (List<Object>) body.getOrDefault("statFields", List.of("MJ"))) {
            stats.add(f instanceof Map ? String.valueOf(ci((Map<String, Object>) f, "field")) : String.valueOf(f));
        }
        Map<List<Object>, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) t.get("result")) {
            if (where != null && !where.isEmpty() && !matches(row, where)) {
                continue;
            }
            if (blocks != null && blocks.stream().noneMatch(b -> intersects(b, row, null))) {
                continue;
            }
            List<Object> key = groups.stream().map(row::get).collect(Collectors.toList());
            Map<String, Object> agg = out.computeIfAbsent(key, k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                for (int i = 0; i < groups.size(); i++) {
                    m.put(groups.get(i), k.get(i));
                }
                m.put("count", 0);
                return m;
            });
            agg.put("count", (Integer) agg.get("count") + 1);
            for (String f : stats) {
                agg.merge(f, row.get(f) instanceof Number ? ((Number) row.get(f)).doubleValue() : 0d, (a, b) -> ((Number) a).doubleValue() + ((Number) b).doubleValue());
            }
        }
        List<Map<String, Object>> results = new ArrayList<>(out.values());
        Map<String, Object> env = env(200, "success", results);
        env.put("UniqueTaskID", newTask("djfx-custom/stat", body, results));
        env.put("AnalysisID", body.get("AnalysisID"));
        return env;
    }

    /** Special stat: the named service's layer (a djfxAndStat definition's layer, else the layer of that name) over Blocks, DLMC sums per YearMonth. */
    @SuppressWarnings("unchecked")
    private Object djfxAndStat(String name, Map<String, Object> body) throws Exception {
        Map<String, Object> svc = byName("djfxAndStat", name);
        // Each YearMonth gets the same sums, since the built-in layers hold a single phase.
        List<Map<String, Object>> rows = intersect(svc != null ? String.valueOf(svc.get("layer")) : name,
                (List<Map<String, Object>>) body.getOrDefault("Blocks", new ArrayList<>()), null);
        List<Map<String, Object>> results = new ArrayList<>();
        for (Object yearMonth : (List<Object>) body.getOrDefault("YearMonths", new ArrayList<>())) {
            results.add(map("YearMonth", yearMonth, "stat", stat(rows, "DLMC")));
        }
        String id = newTask(name, body, results);
        return env(200, "success", map("taskId", id, "status", "Succeed", "progress", 100, "statResults", results));
    }

    /** Whether the block intersects the row's geometry, or holds it when the relation is SpatialRelContains. */
    private static boolean intersects(Map<String, Object> block, Map<String, Object> row, Object spatialRel) {
        try {
            Geometry b = new WKTReader(GF).read(String.valueOf(ci(block, "wkt"))), g = new WKTReader(GF).read((String) row.get("WKT"));
            return "SpatialRelContains".equals(spatialRel) ? b.contains(g) : b.intersects(g);
        } catch (Exception e) {
            throw new IllegalArgumentException("地块图形无效：" + ci(block, "wkt"));
        }
    }

    // ---- custom datasources, fields ----

    /** The layer a service of any type by that name analyses, else the name itself. */
    private String layerOf(String name) {
        return services.values().stream().map(m -> m.values().stream().filter(s -> Objects.equals(s.get("name"), name)).findFirst().orElse(null))
                .filter(Objects::nonNull).map(s -> String.valueOf(s.getOrDefault("layer", "DLTB"))).findFirst().orElse(name);
    }

    /** The result fields of a layer's rows (its attributes, DK_ID and the area MJ). */
    private static List<Map<String, Object>> fieldsOf(List<Map<String, Object>> layer) {
        List<Map<String, Object>> fields = new ArrayList<>();
        List<String> names = new ArrayList<>(layer.isEmpty() ? List.of() : layer.get(0).keySet());
        names.remove("WKT");
        names.add("DK_ID");
        names.add("MJ");
        for (String f : names) {
            fields.add(map("name", f, "alias", f, "type", f.equals("MJ") ? "Double" : "String", "tag", "0", "order", fields.size() + 1));
        }
        return fields;
    }

    /** /analysis/{type}/{key}/fields: the fields of the layer the analysis key reads, as the Results entry's children. */
    private Object fields(String key) {
        List<Map<String, Object>> layer = layers.get(layerOf(key));
        return layer == null ? map("error", "分析服务不存在：" + key)
                : env(200, "success", map("resultsInfo", List.of(map("name", "Results", "children", fieldsOf(layer)))));
    }

    /**
     * The features a custom-datasource item reads: the layer its analysisDatas[0].dataUrl names, else the request's
     * datasourceUrl ("shapefile:<url>" of a zipped or plain shapefile), else the request's layer.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> source(Map<String, Object> item, Map<String, Object> body) throws Exception {
        List<Map<String, Object>> datas = item == null ? null : (List<Map<String, Object>>) item.get("analysisDatas");
        String url = datas == null || datas.isEmpty() ? null : (String) datas.get(0).get("dataUrl");
        if (url == null && body.get("datasourceUrl") != null) {
            return shapefile(String.valueOf(body.get("datasourceUrl")).replaceFirst("^shapefile:", ""));
        }
        return layer(url == null ? String.valueOf(body.get("layer")) : url);
    }

    /** The features of the shapefile at that URL (a .shp, or a zip holding one), attributes and WKT. */
    private static List<Map<String, Object>> shapefile(String url) throws Exception {
        Path dir = Files.createTempDirectory("datasource");
        try {
            // fetched as a client sends it: path and query URL-encoded
            java.net.URL given = new java.net.URL(url);
            byte[] data = new java.net.URL(new java.net.URI(given.getProtocol(), null, given.getHost(), given.getPort(), given.getPath(), given.getQuery(), null)
                    .toASCIIString()).openStream().readAllBytes();
            Path shp = dir.resolve("data.shp");
            // A body starting with the bytes PK is taken as a zip, and each entry is saved as
            // data.<its extension>. A zip holding two shapefiles therefore keeps only the last
            // file of each extension.
            if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
                try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(data))) {
                    for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                        String ext = e.getName().substring(e.getName().lastIndexOf('.') + 1).toLowerCase();
                        Files.write(dir.resolve("data." + ext), zip.readAllBytes());
                    }
                }
            } else {
                Files.write(shp, data);
            }
            ShapefileDataStore store = new ShapefileDataStore(shp.toUri().toURL());
            store.setCharset(StandardCharsets.UTF_8);
            List<Map<String, Object>> out = new ArrayList<>();
            try (org.geotools.data.simple.SimpleFeatureIterator it = store.getFeatureSource().getFeatures().features()) {
                while (it.hasNext()) {
                    SimpleFeature f = it.next();
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 0; i < f.getFeatureType().getAttributeCount(); i++) {
                        if (i != f.getFeatureType().getGeometryIndex()) {
                            row.put(f.getFeatureType().getAttributeName(i), f.getAttribute(i));
                        }
                    }
                    row.put("WKT", ((Geometry) f.getDefaultGeometry()).toText());
                    out.add(row);
                }
            }
            return out;
        } finally {
            for (File f : dir.toFile().listFiles()) {
                f.delete();
            }
            dir.toFile().delete();
        }
    }

    /**
     * A custom-datasource analysis: yzfx reads one item (customAnalysisItem, or the request's datasourceUrl/layer) and answers
     * its rows over the Blocks, query its features (see query); glfx/glhs answer one result per customAnalysisItems entry, typed by its analysisItemName.
     */
    @SuppressWarnings("unchecked")
    private Object custom(String type, Map<String, Object> body) throws Exception {
        List<Map<String, Object>> blocks = (List<Map<String, Object>>) body.get("Blocks");
        Object results;
        if (type.equals("glfx") || type.equals("glhs")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) body.getOrDefault("customAnalysisItems", new ArrayList<>())) {
                list.add(map("ServiceType", item.get("analysisItemName"), "LayerName", item.get("analysisItemName"), "CurrentYear", PHASE,
                        "order", list.size() + 1, "Results", intersect(source(item, body), blocks == null ? List.of() : blocks, where(item))));
            }
            results = list;
        } else {
            Map<String, Object> item = (Map<String, Object>) body.get("customAnalysisItem");
            Map<String, Object> filter = (Map<String, Object>) body.getOrDefault("filter", Map.of());
            String where = filter.get("whereclause") != null ? (String) filter.get("whereclause") : where(item);
            if (type.equals("query")) {
                return query(source(item, body), blocks, where, filter, body);
            }
            results = intersect(source(item, body), blocks == null ? List.of() : blocks, where);
        }
        Map<String, Object> env = env(200, "success", results);
        env.put("UniqueTaskID", newTask("custom-datasource", body, results));
        env.put("AnalysisID", body.get("AnalysisID"));
        return env;
    }

    /**
     * A data query: the features touching the Blocks (none: all), or lying inside one when SpatialRel is SpatialRelContains, that pass the where,
     * geometry as SHAPE_WKT, paged by filter page (from 1) and rows.
     */
    private Object query(List<Map<String, Object>> layer, List<Map<String, Object>> blocks, String where, Map<String, Object> filter,
            Map<String, Object> body) throws Exception {
        Object rel = body.getOrDefault("SpatialRel", "SpatialRelIntersects");
        if (!List.of("SpatialRelIntersects", "SpatialRelContains").contains(rel)) {
            return env(500, "不支持的空间关系：" + rel, null);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : layer) {
            Geometry g = new WKTReader(GF).read((String) f.get("WKT"));
            if ((where == null || where.isEmpty() || matches(f, where)) && (blocks == null || blocks.stream().anyMatch(b -> intersects(b, f, rel)))) {
                Map<String, Object> row = new LinkedHashMap<>(f);
                row.remove("WKT");
                row.put("SHAPE_WKT", g.toText());
                rows.add(row);
            }
        }
        int size = filter.get("rows") == null ? 10 : ((Number) filter.get("rows")).intValue(), page = filter.get("page") == null ? 1 : ((Number) filter.get("page")).intValue();
        Map<String, Object> env = env(200, "success", rows.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList()));
        env.put("total", rows.size());
        env.put("UniqueTaskID", newTask("custom-datasource", body, rows));
        return env;
    }

    @SuppressWarnings("unchecked")
    private static String where(Map<String, Object> item) {
        List<Map<String, Object>> datas = item == null ? null : (List<Map<String, Object>>) item.get("analysisDatas");
        return datas == null || datas.isEmpty() ? null : (String) datas.get(0).get("whereClause");
    }

    /** Fields of an overlay's result: layer1's attributes, then layer2's not already there, and the area. */
    private Object resultFields(Map<String, Object> body) {
        List<Map<String, Object>> fields = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String url : new String[] {String.valueOf(body.get("layer1Url")), String.valueOf(body.get("layer2Url"))}) {
            for (String f : layer(url).get(0).keySet()) {
                if (!f.equals("WKT") && !names.contains(f)) {
                    names.add(f);
                    fields.add(map("name", f, "alias", f, "type", "String"));
                }
            }
        }
        fields.add(map("name", "MJ", "alias", "MJ", "type", "Double"));
        return fields;
    }

    // ---- data extraction ----

    /**
     * do: clips each asked layer (sourceDatasetId names it; filter "F='v'"; fields keeps those attributes) to the Blocks
     * (clip) or keeps the features reaching into them (not those only touching their edge), as a shapefile at the layer's outPath in one zip, held as a finished job;
     * download: that zip. custom: the same with each layer's own Blocks and clip where it has them (a layer with an xzqCode:
     * that region of group xzqSchema), answered as a finished job numbered like the task scheduler's.
     */
    @SuppressWarnings("unchecked")
    private Object extract(String op, Map<String, String> q, Map<String, Object> body) throws Exception {
        if (op.equals("download")) {
            Map<String, Object> job = tasks.get(q.get("jobId"));
            return job == null ? env(500, "任务不存在：" + q.get("jobId"), null) : job.get("result");
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (Map<String, Object> l : (List<Map<String, Object>>) body.getOrDefault("layers", new ArrayList<>())) {
                List<Geometry> range = new ArrayList<>();
                Object wkid = null;
                if (l.get("xzqCode") != null) {
                    Map<String, String> form = new LinkedHashMap<>(Map.of("groupId", String.valueOf(l.get("xzqSchema")), "returnGeometry", "true",
                            "code", String.valueOf(l.get("xzqCode")).replaceFirst("^(\\d{6})0{6}$", "$1")));
                    range.add(new WKTReader(GF).read((String) ((Map<String, Object>) ((Map<String, Object>) region("queryRegionByCode", q, form)).get("Results")).get("wkt")));
                }
                for (Map<String, Object> b : (List<Map<String, Object>>) l.getOrDefault("Blocks", body.getOrDefault("Blocks", new ArrayList<>()))) {
                    range.add(new WKTReader(GF).read(String.valueOf(ci(b, "wkt"))));
                    wkid = String.valueOf(ci(b, "wkid")).matches("\\d+") ? Integer.valueOf(String.valueOf(ci(b, "wkid"))) : null;
                }
                Object fields = l.get("fields");
                List<String> keep = fields == null ? null : fields instanceof List ? (List<String>) fields : List.of(String.valueOf(fields).split(","));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> f : layer(String.valueOf(l.get("sourceDatasetId")))) {
                    Geometry g = new WKTReader(GF).read((String) f.get("WKT"));
                    String where = (String) l.get("filter");
                    for (Geometry r : range) {
                        if (g.intersects(r) && !g.touches(r) && (where == null || where.isEmpty() || matches(f, where))) {
                            Map<String, Object> row = new LinkedHashMap<>(f);
                            row.keySet().removeIf(k -> keep != null && !k.equals("WKT") && !keep.contains(k));
                            // A feature that meets several range geometries is written once per
                            // range.
                            row.put("WKT", Boolean.TRUE.equals(l.getOrDefault("clip", body.get("clip"))) ? g.intersection(r).toText() : g.toText());
                            rows.add(row);
                        }
                    }
                }
                String outPath = String.valueOf(l.getOrDefault("outPath", l.get("outName"))).replace('\\', '/').replaceFirst("^/", "");
                shapefile(out, outPath.replaceFirst("\\.[^./]*$", ""), rows, wkid);
            }
        }
        if (op.equals("custom")) {
            Map<String, Object> t = tasks.get(newTask(String.valueOf(jobSeq.incrementAndGet()), "extract-custom", body, zip.toByteArray()));
            return env(200, "success", map("taskId", Integer.valueOf((String) t.get("id")), "status", "Succeed", "progress", 100,
                    "startTime", t.get("startTime"), "endTime", t.get("endTime")));
        }
        Map<String, Object> env = env(200, "success", null);
        env.put("JobId", newTask("extract", body, zip.toByteArray()));
        return env;
    }

    // ---- fzxz (辅助选址) ----

    /** The land-use classes of a layer: one node per two-digit DLBM class, named by its DLMC, its longer codes under it. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> landTypes(String layerName) {
        Map<String, Map<String, Object>> classes = new TreeMap<>();
        for (Map<String, Object> f : layers.getOrDefault(layerName, List.of())) {
            String code = String.valueOf(f.get("DLBM"));
            Map<String, Object> node = classes.computeIfAbsent(code.substring(0, Math.min(2, code.length())),
                    k -> map("code", k, "codeName", f.get("DLMC"), "children", new ArrayList<>()));
            if (code.length() > 2) {
                ((List<Object>) node.get("children")).add(map("code", code, "codeName", f.get("DLMC"), "children", new ArrayList<>()));
            }
        }
        return new ArrayList<>(classes.values());
    }

    /** The report outline of a scene (fzxz) service: its name, the layer it sites on and that layer's land-use classes. */
    private Object sceneReport(String serviceId) {
        Map<String, Object> svc = anyById(serviceId);
        if (svc == null) {
            return env(500, "服务不存在：" + serviceId, null);
        }
        String layer = layerOf(String.valueOf(svc.get("name")));
        return env(200, "success", map("sceneServiceId", serviceId, "name", svc.get("name") + "选址报告", "layer", layer, "landTypes", landTypes(layer)));
    }

    // ---- tasks ----

    private String newTask(String serviceName, Map<String, Object> param, Object result) throws Exception {
        return newTask(UUID.randomUUID().toString(), serviceName, param, result);
    }

    private String newTask(String id, String serviceName, Map<String, Object> param, Object result) throws Exception {
        Date now = new Date();
        Map<String, Object> t = map("id", id, "serviceId", serviceName, "status", 200, "progress", 100, "startTime", now.getTime(),
                "endTime", now.getTime(), "cost", 0, "msg", "success");
        t.put("params", JSON.writeValueAsString(param));
        t.put("result", result);
        t.put("logs", List.of(map("id", id + "-1", "taskId", id, "log", "分析完成", "time", now.getTime())));
        tasks.put(id, t);
        return id;
    }

    private static Map<String, Object> pub(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>(t);
        m.remove("params");
        m.remove("result");
        m.remove("logs");
        return m;
    }

    @SuppressWarnings("unchecked")
    private Object task(String op, Map<String, String> q, Map<String, Object> body) {
        Map<String, Object> t = q.get("taskId") == null ? null : tasks.get(q.get("taskId"));
        switch (op) {
            case "findTaskById":
                return env(200, "success", t == null ? null : pub(t));
            case "findTaskByIds":
                List<String> ids = List.of(q.getOrDefault("taskIds", "").split(","));
                return env(200, "success", ids.stream().map(tasks::get).filter(Objects::nonNull).map(Geoserver3Handler::pub).collect(Collectors.toList()));
            case "findSubTasks":
                return env(200, "success", new ArrayList<>());
            case "findTaskParam":
                return env(200, "success", t == null ? null : map("taskId", t.get("id"), "params", t.get("params")));
            case "findTaskLog":
                return env(200, "success", t == null ? null : t.get("logs"));
            case "findResult":
                if (t == null) {
                    return env(500, "任务不存在：" + q.get("taskId"), null);
                }
                // an overlay's rows and their total overlapping area (YZZMJ)
                Map<String, Object> found = env(200, "success", t.get("result"));
                if (t.get("result") instanceof List) {
                    found.put("YZZMJ", ((List<?>) t.get("result")).stream().filter(r -> r instanceof Map && ((Map<?, ?>) r).get("YZMJ") instanceof Number)
                            .mapToDouble(r -> ((Number) ((Map<?, ?>) r).get("YZMJ")).doubleValue()).sum());
                }
                return found;
            case "getJobLogsByjobIds":
                // finished extraction jobs: handleCode 200 and the time they ended
                return env(200, "success", List.of(q.getOrDefault("jobIds", "").split(",")).stream().map(tasks::get).filter(Objects::nonNull)
                        .map(j -> map("jobId", j.get("id"), "handleCode", j.get("status"), "handleTime", j.get("endTime"))).collect(Collectors.toList()));
            case "findTaskByFilter":
                List<Map<String, Object>> all = tasks.values().stream()
                        .filter(x -> body.get("serviceId") == null || Objects.equals(body.get("serviceId"), x.get("serviceId")))
                        .filter(x -> body.get("status") == null || Objects.equals(body.get("status"), x.get("status")))
                        .map(Geoserver3Handler::pub).collect(Collectors.toList());
                int size = body.get("size") == null ? 10 : ((Number) body.get("size")).intValue();
                int page = body.get("page") == null ? 1 : ((Number) body.get("page")).intValue();
                Map<String, Object> env = env(200, "success", all.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList()));
                env.put("total", all.size());
                env.put("totalPage", (all.size() + size - 1) / size);
                return env;
            default:
                throw new IllegalArgumentException("未知接口：task/" + op);
        }
    }

    // ---- tools ----

    @SuppressWarnings("unchecked")
    private Object projectArea(Map<String, Object> body) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) body.getOrDefault("Blocks", new ArrayList<>())) {
            out.add(map("DK_ID", ci(b, "dk_id"), "DK_MJ", area(new WKTReader(GF).read(String.valueOf(ci(b, "wkt"))))));
        }
        return env(200, "success", out);
    }

    private Object geocode(Map<String, String> q) throws Exception {
        Geometry pt = q.get("lon") == null || q.get("lon").isEmpty() ? new WKTReader(GF).read(q.get("lat"))
                : GF.createPoint(new Coordinate(Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : layers.get("XZQ")) {
            if (new WKTReader(GF).read((String) f.get("WKT")).contains(pt)) {
                out.add(map("name", f.get("name"), "district", f.get("district"), "township", f.get("township")));
            }
        }
        return env(200, "success", out);
    }

    // ---- dtsp (清单化校核) ----

    @SuppressWarnings("unchecked")
    private Object dtsp(String[] p, Map<String, String> q, Map<String, Object> body) throws Exception {
        if (p[1].equals("findByName")) {
            // the service's query services grouped by groupType
            Map<String, Object> svc = byName("dtsp", q.get("name"));
            Map<Object, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> s : svc == null ? List.<Map<String, Object>>of() : (List<Map<String, Object>>) svc.getOrDefault("services", List.of())) {
                groups.computeIfAbsent(s.get("groupType"), k -> new ArrayList<>()).add(s);
            }
            return env(200, "success", groups.entrySet().stream().map(e -> map("groupType", e.getKey(), "services", e.getValue())).collect(Collectors.toList()));
        }
        if (p[1].equals("result") && p[2].equals("rule")) {
            return ruleResult(p[3], q);
        }
        if (p[1].equals("result")) {
            Map<String, Object> t = tasks.get(q.get("id"));
            if (t == null) {
                return env(500, "任务不存在：" + q.get("id"), null);
            }
            boolean perService = JSON.readValue(String.valueOf(t.get("params")), Map.class).containsKey("serviceList");
            if (p[2].equals("findStatusByTaskId")) {
                return env(200, "success", perService ? t.get("result") : List.of(map("id", t.get("id"), "status", t.get("status"))));
            }
            if (!perService) {
                return env(200, "success", p[2].equals("findImageByServiceId") ? new ArrayList<>() : t.get("result"));
            }
            // per-service results (or their images: the extent of the service's result), of the asked serviceIds if any
            String sid = q.getOrDefault("serviceId", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : (List<Map<String, Object>>) t.get("result")) {
                if (!sid.isEmpty() && !List.of(sid.split(",")).contains(String.valueOf(r.get("serviceId")))) {
                    continue;
                }
                if (p[2].equals("findImageByServiceId")) {
                    org.locationtech.jts.geom.Envelope e = new org.locationtech.jts.geom.Envelope();
                    for (Map<String, Object> row : (List<Map<String, Object>>) ((Map<String, Object>) r.get("result")).get("Results")) {
                        e.expandToInclude(new WKTReader(GF).read((String) row.get("WKT")).getEnvelopeInternal());
                    }
                    r = map("serviceId", r.get("serviceId"), "imageStatus", 1, "image",
                            JSON.writeValueAsString(map("xmin", e.getMinX(), "ymin", e.getMinY(), "xmax", e.getMaxX(), "ymax", e.getMaxY())));
                }
                out.add(r);
            }
            return env(200, "success", out);
        }
        // <service>/extension, <service>/extension/reset, <service>/rule
        Map<String, Object> svc = byName("dtsp", p[1]);
        if (svc == null) {
            throw new IllegalArgumentException("服务不存在：" + p[1]);
        }
        if (p.length > 3 && p[3].equals("reset")) {
            Map<String, Object> t = tasks.get(String.valueOf(body.get("taskId")));
            if (t == null) {
                return env(500, "任务不存在：" + body.get("taskId"), null);
            }
            t.put("status", 200);
            return env(200, "success", pub(t));
        }
        List<Map<String, Object>> blocks = (List<Map<String, Object>>) body.getOrDefault("Blocks", new ArrayList<>());
        Map<String, Object> env = env(200, "success", null);
        List<Map<String, Object>> results = intersect(String.valueOf(svc.getOrDefault("layer", "DLTB")), blocks, null);
        List<Map<String, Object>> perService = new ArrayList<>();
        for (Map<String, Object> s : (List<Map<String, Object>>) body.getOrDefault("serviceList", new ArrayList<>())) {
            // a query service of the definition is answered from its own layer
            Map<String, Object> def = ((List<Map<String, Object>>) svc.getOrDefault("services", List.of())).stream()
                    .filter(d -> Objects.equals(d.get("serviceId"), s.get("serviceId"))).findFirst().orElse(null);
            String name = def == null ? String.valueOf(s.get("serviceId")) : String.valueOf(def.get("serviceName"));
            List<Map<String, Object>> rows = def == null ? results : intersect(name, blocks, null);
            perService.add(map("serviceId", s.get("serviceId"), "serviceName", name, "status", 1,
                    "result", map("serviceId", s.get("serviceId"), "serviceName", name, "status", 1, "Results", rows)));
        }
        // the task is recorded under the service's id, as /rest/manage/dtsp/findDetail finds it
        String id = newTask(String.valueOf(svc.get("id")), body, body.containsKey("serviceList") ? perService : results);
        if (p.length > 2 && p[2].equals("rule")) {
            ruleChecks.put(id, ruleCheck(id, blocks));
        }
        env.put("UniqueTaskID", id);
        return env;
    }

    /**
     * A rule check of the Blocks: one rule per built-in polygon layer (RuleCode the layer, iRefId its number), passed (judgeTag)
     * when the layer's features cover every block; its rows are the Blocks' parts over the layer's features.
     */
    private Map<String, Object> ruleCheck(String taskId, List<Map<String, Object>> blocks) throws Exception {
        List<Map<String, Object>> rules = new ArrayList<>(), rows = new ArrayList<>();
        // The rules are always these two built-in layers, whatever rules the dtsp service defines.
        // A rule passes only when the union of its layer covers each block entirely.
        for (String layer : List.of("DLTB", "XZQ")) {
            Geometry range = GF.createGeometryCollection();
            for (Map<String, Object> f : layers.get(layer)) {
                range = range.union(new WKTReader(GF).read((String) f.get("WKT")));
            }
            boolean passed = true;
            for (Map<String, Object> b : blocks) {
                passed &= range.covers(new WKTReader(GF).read(String.valueOf(ci(b, "wkt"))));
            }
            Map<String, Object> rule = map("iRefId", rules.size() + 1, "RuleCode", layer, "RuleName", "位于" + layer + "范围内", "judgeTag", passed);
            List<Map<String, Object>> found = intersect(layer, blocks, null);
            found.forEach(r -> r.putAll(rule));
            rule.put("count", found.size());
            rule.put("area", found.stream().mapToDouble(r -> ((Number) r.get("MJ")).doubleValue()).sum());
            rules.add(rule);
            rows.addAll(found);
        }
        return map("result", map("taskId", taskId, "status", 1, "judgeTag", rules.stream().allMatch(r -> (Boolean) r.get("judgeTag")), "rules", rules), "rows", rows);
    }

    /**
     * findResultByTaskId: the result of rule check id; findRuleRes: the rows of rule check taskId (else indicator, where the main
     * server sends the task id) that match the RuleCode, judgeTag and iRefId sent.
     */
    @SuppressWarnings("unchecked")
    private Object ruleResult(String op, Map<String, String> q) {
        String id = String.valueOf(op.equals("findRuleRes") ? ruleChecks.containsKey(String.valueOf(q.get("taskId"))) ? q.get("taskId") : q.get("indicator") : q.get("id"));
        Map<String, Object> check = ruleChecks.get(id);
        if (check == null) {
            return env(500, "规则校核任务不存在：" + id, null);
        }
        if (op.equals("findResultByTaskId")) {
            return env(200, "success", check.get("result"));
        }
        return env(200, "success", ((List<Map<String, Object>>) check.get("rows")).stream().filter(r -> List.of("RuleCode", "judgeTag", "iRefId").stream()
                .allMatch(k -> q.get(k) == null || q.get(k).isEmpty() || q.get(k).equals(String.valueOf(r.get(k))))).collect(Collectors.toList()));
    }

    // ---- dtsp reports ----

    /** findByTaskId: the report outline of dtsp service taskId; exportByTaskId: the results of analysis task taskId, zipped as JSON. */
    @SuppressWarnings("unchecked")
    private Object report(String op, String taskId) throws Exception {
        if (op.equals("findByTaskId")) {
            Map<String, Object> svc = services.getOrDefault("dtsp", Map.of()).get(taskId);
            return svc == null ? env(500, "服务不存在：" + taskId, null) : env(200, "success", map("taskId", taskId, "name", svc.get("name") + "报告",
                    "services", ((List<Map<String, Object>>) svc.getOrDefault("services", List.of())).stream().map(s -> s.get("serviceAlias")).collect(Collectors.toList())));
        }
        Map<String, Object> t = tasks.get(taskId);
        if (t == null) {
            return env(500, "任务不存在：" + taskId, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(taskId + ".json"));
            zip.write(JSON.writeValueAsBytes(t.get("result")));
        }
        return out.toByteArray();
    }

    // ---- update records ----

    private Object updateRecords(String op, Map<String, String> q) {
        List<Map<String, Object>> recs = tasks.values().stream()
                .filter(t -> op.equals("list") ? Objects.equals(t.get("serviceId"), q.get("serviceId")) : Objects.equals(t.get("id"), q.get("uniqueTaskId")))
                .map(t -> map("uniqueTaskId", t.get("id"), "updateServiceId", t.get("serviceId"), "updateTime", t.get("endTime"),
                        "status", t.get("status"), "updateRowCount", t.get("result") instanceof List ? ((List<?>) t.get("result")).size() : 0))
                .collect(Collectors.toList());
        if (op.equals("list")) {
            return env(200, "success", recs);
        }
        return env(200, "success", recs.isEmpty() ? null : map("updateServiceInfo", byName("update", (String) recs.get(0).get("updateServiceId"))));
    }

    /**
     * Region group "xzq" (行政区划): the province 430000 covering the XZQ layer's districts, each district 4301nn under it;
     * groups, children of a pcode, the nested tree below a code (childrens), one region by code (wkt when returnGeometry).
     */
    private Object region(String op, Map<String, String> q, Map<String, String> form) throws Exception {
        // The region tree is rebuilt from the XZQ layer on every call. The province is always
        // 430000, and districts are numbered in layer order, so 西区 is 430101 and 东区 is 430102.
        if (op.equals("queryRegionGroupTree")) {
            return env(200, "success", List.of(map("id", "xzq", "name", "行政区划")));
        }
        form.putAll(q);
        if (!"xzq".equals(form.get("groupId"))) {
            return env(500, "区划组不存在：" + form.get("groupId"), null);
        }
        List<Map<String, Object>> regions = new ArrayList<>();
        Geometry whole = GF.createGeometryCollection();
        for (Map<String, Object> f : layers.get("XZQ")) {
            Geometry g = new WKTReader(GF).read((String) f.get("WKT"));
            whole = whole.union(g);
            regions.add(map("code", String.format("4301%02d", regions.size() + 1), "name", f.get("name"), "pcode", "430000", "level", 2, "wkt", g.toText()));
        }
        regions.add(0, map("code", "430000", "name", "甲省", "pcode", "0", "level", 1, "wkt", whole.toText()));
        String code = form.getOrDefault(op.equals("queryRegionByPCode") ? "pcode" : "code", "");
        if (op.equals("queryRegionByCode")) {
            Map<String, Object> r = regions.stream().filter(m -> m.get("code").equals(code)).findFirst().orElse(null);
            if (r != null && !Boolean.parseBoolean(form.get("returnGeometry"))) {
                r.remove("wkt");
            }
            return env(200, "success", r);
        }
        regions.forEach(r -> r.remove("wkt"));
        if (op.equals("queryRegionByPCode")) {
            return env(200, "success", regions.stream().filter(r -> r.get("pcode").equals(code)).collect(Collectors.toList()));
        }
        for (Map<String, Object> r : regions) {
            r.put("childrens", regions.stream().filter(c -> c.get("pcode").equals(r.get("code"))).collect(Collectors.toList()));
        }
        return env(200, "success", regions.stream().filter(r -> r.get("pcode").equals(code.isEmpty() ? "0" : code)).collect(Collectors.toList()));
    }

    // ---- helpers ----

    /** Planar area; lon/lat geometries are scaled to square metres at their mean latitude. */
    private static double area(Geometry g) {
        // The area is planar: the degree area is scaled by 111320 m per degree, squared, and by
        // the cosine of the centroid's latitude, then rounded to 0.01 m². It is not computed
        // geodesically or in a projection; a one-degree DLTB cell centred at 28.5N gives about
        // 1.09e10 m². Coordinates beyond 180 or 90 are taken as metres already.
        double a = g.getArea();
        if (g.getEnvelopeInternal().getMaxX() <= 180 && g.getEnvelopeInternal().getMaxY() <= 90) {
            double lat = Math.toRadians(g.getCentroid().getY());
            a = a * 111320d * 111320d * Math.cos(lat);
        }
        return Math.round(a * 100) / 100d;
    }

    private static Object ci(Map<String, Object> m, String key) {
        return m.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(key)).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    private static Map<String, Object> feature(String wkt, String... kv) {
        Map<String, Object> f = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            f.put(kv[i], kv[i + 1]);
        }
        f.put("WKT", wkt);
        return f;
    }

    private static String box(double x1, double y1, double x2, double y2) {
        return String.format("POLYGON((%s %s,%s %s,%s %s,%s %s,%s %s))", x1, y1, x2, y1, x2, y2, x1, y2, x1, y1);
    }

    private static Map<String, Object> env(int code, String msg, Object results) {
        Map<String, Object> m = map("StatusCode", code, "Message", msg);
        m.put("Results", results);
        return m;
    }
}
