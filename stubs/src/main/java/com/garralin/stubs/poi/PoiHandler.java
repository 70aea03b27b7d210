/*
 * Stand-in for the place-name (POI) and geocoding services (mounted at /poi), over a gazetteer
 * (-Dstubs.poi.places = "name=lon,lat,address,adminCode;..."). A request with a Tianditu-style postStr (JSON) is a
 * search (queryType 1 keyword within mapBound and specifyAdminCode, 3 within queryRadius metres of pointLonlat, 4
 * suggestions; paged by start/count), or on a path ending in "geocoder" a geocode (keyWord -> location) or reverse
 * geocode (lon/lat -> nearest place); otherwise it is the cloud-platform search used by the AI location tool
 * (q, page_num, page_size -> status "ok" and results). Places match when their name or address holds the keyword.
 */
package com.garralin.stubs.poi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.garralin.stubs.Http.map;
import static com.garralin.stubs.StubServers.entries;

public class PoiHandler implements HttpHandler {

    static final String PLACES = "stubs.poi.places";
    static final String PLACES_DEFAULT = "西区人民政府=112.5,29.0,甲省西区一镇政府路1号,430101;东区人民政府=113.5,29.0,甲省东区二镇政府路1号,430102;"
            + "一镇第一中学=112.3,28.6,甲省西区一镇学院路8号,430101;二镇中心小学=113.6,29.4,甲省东区二镇育才路3号,430102;"
            + "西区人民医院=112.7,29.3,甲省西区一镇健康路12号,430101;东区火车站=113.2,28.3,甲省东区二镇站前路1号,430102";

    private final ObjectMapper json = new ObjectMapper();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.form(exchange.getRequestURI().getRawQuery());
        List<Map<String, Object>> places = new ArrayList<>();
        entries(PLACES, PLACES_DEFAULT, 4).forEach((name, f) -> places.add(map("name", name, "lon", Double.parseDouble(f[0]),
                "lat", Double.parseDouble(f[1]), "address", f[2], "adminCode", f[3], "oid", Integer.toHexString(name.hashCode()))));
        Object body;
        if (q.containsKey("postStr")) {
            Map<?, ?> post = json.readValue(q.get("postStr"), Map.class);
            body = exchange.getRequestURI().getPath().endsWith("geocoder") ? geocode(post, places) : search(post, places);
        } else {
            String keyword = q.getOrDefault("q", "");
            List<Map<String, Object>> found = places.stream().filter(p -> holds(p, keyword)).collect(Collectors.toList());
            int size = Integer.parseInt(q.getOrDefault("page_size", "10")), page = Integer.parseInt(q.getOrDefault("page_num", "0"));
            body = map("status", "ok", "total", found.size(), "results", found.stream().skip((long) page * size).limit(size)
                    .map(p -> map("name", p.get("name"), "address", p.get("address"), "oid", p.get("oid"),
                            "location", map("lon", p.get("lon"), "lat", p.get("lat")))).collect(Collectors.toList()));
        }
        Http.json(exchange, 200, body);
    }

    private static boolean holds(Map<String, Object> place, Object keyword) {
        String k = keyword == null ? "" : String.valueOf(keyword);
        return String.valueOf(place.get("name")).contains(k) || String.valueOf(place.get("address")).contains(k);
    }

    /** Metres between two lon/lat points (haversine). */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> search(Map<?, ?> post, List<Map<String, Object>> places) {
        String type = String.valueOf(post.get("queryType") == null ? "1" : post.get("queryType"));
        String admin = post.get("specifyAdminCode") == null ? "" : String.valueOf(post.get("specifyAdminCode")).replaceFirst("^156", "");
        String adminPrefix = admin.replaceAll("(00)+$", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : places) {
            double lon = (Double) p.get("lon"), lat = (Double) p.get("lat");
            if (!holds(p, post.get("keyWord")) || !String.valueOf(p.get("adminCode")).startsWith(adminPrefix)) {
                continue;
            }
            if (type.equals("3")) {
                String[] c = String.valueOf(post.get("pointLonlat")).split(",");
                double r = post.get("queryRadius") == null ? 1000 : Double.parseDouble(String.valueOf(post.get("queryRadius")));
                if (metres(Double.parseDouble(c[0]), Double.parseDouble(c[1]), lon, lat) > r) {
                    continue;
                }
            } else if (post.get("mapBound") != null && !String.valueOf(post.get("mapBound")).isEmpty()) {
                String[] b = String.valueOf(post.get("mapBound")).split(",");
                if (lon < Double.parseDouble(b[0]) || lat < Double.parseDouble(b[1]) || lon > Double.parseDouble(b[2]) || lat > Double.parseDouble(b[3])) {
                    continue;
                }
            }
            found.add(p);
        }
        int start = Integer.parseInt(String.valueOf(post.get("start") == null ? "0" : post.get("start")));
        int count = Integer.parseInt(String.valueOf(post.get("count") == null ? "10" : post.get("count")));
        List<Map<String, Object>> page = found.stream().skip(start).limit(count).collect(Collectors.toList());
        Map<String, Object> out = map("resultType", type.equals("4") ? 4 : 1, "count", found.size(), "keyWord", post.get("keyWord"));
        if (type.equals("4")) {
            out.put("suggests", page.stream().map(p -> map("name", p.get("name"), "address", p.get("address"), "gbCode", "156" + p.get("adminCode")))
                    .collect(Collectors.toList()));
        } else {
            out.put("pois", page.stream().map(p -> map("name", p.get("name"), "address", p.get("address"), "hotPointID", p.get("oid"),
                    "lonlat", p.get("lon") + "," + p.get("lat"))).collect(Collectors.toList()));
        }
        out.put("status", map("infocode", 1000, "cndesc", "服务正常"));
        return out;
    }

    private static Map<String, Object> geocode(Map<?, ?> post, List<Map<String, Object>> places) {
        if (post.get("keyWord") != null) {
            Map<String, Object> p = places.stream().filter(x -> holds(x, post.get("keyWord"))).findFirst().orElse(null);
            return p == null ? map("status", "101", "msg", "结果为空")
                    : map("status", "0", "msg", "ok", "location", map("keyWord", post.get("keyWord"), "lon", p.get("lon"), "lat", p.get("lat"),
                    "level", "兴趣点", "score", p.get("name").equals(post.get("keyWord")) ? 100 : 80));
        }
        double lon = Double.parseDouble(String.valueOf(post.get("lon"))), lat = Double.parseDouble(String.valueOf(post.get("lat")));
        Map<String, Object> near = places.stream().min(Comparator.comparingDouble(p -> metres(lon, lat, (Double) p.get("lon"), (Double) p.get("lat")))).orElse(null);
        if (near == null) {
            return map("status", "101", "msg", "结果为空");
        }
        Map<String, Object> component = map("poi", near.get("name"), "address", near.get("address"),
                "poi_distance", Math.round(metres(lon, lat, (Double) near.get("lon"), (Double) near.get("lat"))), "county_code", "156" + near.get("adminCode"));
        return map("status", "0", "msg", "ok", "result", map("formatted_address", near.get("address") + "附近", "location", map("lon", lon, "lat", lat),
                "addressComponent", component));
    }
}
