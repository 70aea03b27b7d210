/*
 * Stand-in for the weather service (mounted at /weather). /warning answers the weather-warning areas in force
 * (-Dstubs.weather.warnings = "id=regionid,region,grade,xmin,ymin,xmax,ymax;...", grade 1 red .. 4 blue) for the region
 * asked (regionid: its own, those of the regions under it and of the regions above it) and the grades asked
 * (grade1..grade4; none asked: all), as GeoJSON polygons with their area in km². /now answers the live weather of the
 * city code asked (city, key required): the province from the code's first two digits, the readings worked out from the
 * code and the hour.
 */
package com.garralin.stubs.weather;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.garralin.stubs.Http.map;
import static com.garralin.stubs.StubServers.entries;

public class WeatherHandler implements HttpHandler {

    static final String WARNINGS = "stubs.weather.warnings";
    static final String WARNINGS_DEFAULT = "w1=140100,太原市,1,112.3,37.6,112.8,38.0;w2=140100,太原市,3,112.4,37.7,112.6,37.9;"
            + "w3=140200,大同市,2,113.1,39.9,113.5,40.2;w4=140000,山西省,4,111.0,35.0,114.5,40.5";
    /** Province-level names by the first two digits of a division code. */
    private static final Map<String, String> PROVINCES = Map.ofEntries(Map.entry("11", "北京"), Map.entry("12", "天津"),
            Map.entry("13", "河北"), Map.entry("14", "山西"), Map.entry("15", "内蒙古"), Map.entry("21", "辽宁"), Map.entry("22", "吉林"),
            Map.entry("23", "黑龙江"), Map.entry("31", "上海"), Map.entry("32", "江苏"), Map.entry("33", "浙江"), Map.entry("34", "安徽"),
            Map.entry("35", "福建"), Map.entry("36", "江西"), Map.entry("37", "山东"), Map.entry("41", "河南"), Map.entry("42", "湖北"),
            Map.entry("43", "湖南"), Map.entry("44", "广东"), Map.entry("45", "广西"), Map.entry("46", "海南"), Map.entry("50", "重庆"),
            Map.entry("51", "四川"), Map.entry("52", "贵州"), Map.entry("53", "云南"), Map.entry("54", "西藏"), Map.entry("61", "陕西"),
            Map.entry("62", "甘肃"), Map.entry("63", "青海"), Map.entry("64", "宁夏"), Map.entry("65", "新疆"));
    private static final String[] WEATHER = {"晴", "多云", "阴", "小雨", "中雨", "雷阵雨", "雾", "小雪"};
    private static final String[] WIND = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.form(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/warning")) {
            Http.json(exchange, 200, map("type", "FeatureCollection", "features", warnings(q)));
        } else if (path.endsWith("/now")) {
            Http.json(exchange, 200, now(q.get("city"), q.get("key")));
        } else {
            Http.send(exchange, 404, null, new byte[0]);
        }
    }

    private static List<Object> warnings(Map<String, String> q) {
        String asked = prefix(q.getOrDefault("regionid", ""));
        boolean anyGrade = q.keySet().stream().anyMatch(k -> k.startsWith("grade") && "true".equals(q.get(k)));
        List<Object> features = new ArrayList<>();
        entries(WARNINGS, WARNINGS_DEFAULT, 7).forEach((id, w) -> {
            String region = prefix(w[0]);
            if ((region.startsWith(asked) || asked.startsWith(region)) && (!anyGrade || "true".equals(q.get("grade" + w[2])))) {
                double x1 = Double.parseDouble(w[3]), y1 = Double.parseDouble(w[4]), x2 = Double.parseDouble(w[5]), y2 = Double.parseDouble(w[6]);
                List<Object> ring = List.of(List.of(x1, y1), List.of(x2, y1), List.of(x2, y2), List.of(x1, y2), List.of(x1, y1));
                long km2 = Math.round((x2 - x1) * 111.32 * Math.cos(Math.toRadians((y1 + y2) / 2)) * (y2 - y1) * 110.57);
                features.add(map("type", "Feature", "id", id,
                        "properties", map("regionid", w[0], "region", w[1], "alarmgrade", Integer.valueOf(w[2]), "alarmarea", km2),
                        "geometry", map("type", "Polygon", "coordinates", List.of(ring))));
            }
        });
        return features;
    }

    /** A division code without its trailing zero pairs (140100 -> 1401, 140000 -> 14). */
    private static String prefix(String code) {
        String p = code;
        while (p.length() > 2 && p.endsWith("00")) {
            p = p.substring(0, p.length() - 2);
        }
        return p;
    }

    private static Map<String, Object> now(String city, String key) {
        if (key == null || key.isEmpty()) {
            return map("status", "0", "info", "INVALID_USER_KEY", "infocode", "10001");
        }
        if (city == null || !city.matches("\\d{6}") || !PROVINCES.containsKey(city.substring(0, 2))) {
            return map("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        }
        String hour = new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date());
        int h = Math.floorMod((city + hour).hashCode(), 1 << 20);
        Map<String, Object> live = map("province", PROVINCES.get(city.substring(0, 2)), "city", city, "adcode", city,
                "weather", WEATHER[h % WEATHER.length], "temperature", String.valueOf(h / 8 % 35 - 5),
                "winddirection", WIND[h / 280 % WIND.length], "windpower", "≤" + (h / 2240 % 6 + 1),
                "humidity", String.valueOf(h / 13440 % 70 + 20), "reporttime", hour);
        return map("status", "1", "count", "1", "info", "OK", "infocode", "10000", "lives", List.of(live));
    }
}
