/*
 * Stand-in for the geological-disaster monitoring platform that 033_biz calls: counts, records, sensors and hidden points
 * are derived from the area code and paging of the request (same request, same answer); the monitoring devices
 * (/devices) and their sensors (/sensor/page) are paged from a device list (-Dstubs.dzzh.devices =
 * "id=areaCode,city,county,lon,lat;...", two sensors a device); the warning results of a region and day
 * (/yjyb/.../N{region}0{}/result/getWarnRes?time=) grade that region's hidden points by the day.
 */
package com.garralin.stubs.dzzh;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garralin.stubs.Http.map;
import static com.garralin.stubs.StubServers.entries;

public class DisasterPlatformHandler implements HttpHandler {

    static final String DEVICES = "stubs.dzzh.devices";
    static final String DEVICES_DEFAULT = "dev-1=140105,太原市,小店区,112.56,37.74;dev-2=140106,太原市,迎泽区,112.57,37.86;"
            + "dev-3=140202,大同市,平城区,113.30,40.08";

    private final ObjectMapper json = new ObjectMapper();

    /** A stable count per area code and key. */
    private static long count(String area, String key) {
        // Counts are not readings: the hash of area code plus key is folded into 1 to 20, and
        // floorMod keeps a negative hash in that range.
        return Math.floorMod((area + key).hashCode(), 20) + 1;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<?, ?> req = "POST".equals(exchange.getRequestMethod()) ? json.readValue(exchange.getRequestBody(), Map.class) : new LinkedHashMap<>();
        Object a = req.get("areaCode");
        String area = a instanceof List ? String.valueOf(((List<?>) a).get(0)) : String.valueOf(a);
        Object data;
        if (path.endsWith("/stat/hiddenPointType") || path.endsWith("/stat/monitorPointType")) {
            List<Object> list = new ArrayList<>();
            for (String t : path.endsWith("hiddenPointType") ? Arrays.asList("滑坡", "崩塌", "泥石流") : Arrays.asList("GNSS", "雨量计", "裂缝计")) {
                list.add(map("typeCode", t, "typeName", t, "count", count(area, t)));
            }
            data = list;
        } else if (path.endsWith("/stat/deviceSensorOnline")) {
            List<Object> list = new ArrayList<>();
            for (String t : Arrays.asList("onlineDevice", "offlineDevice", "onlineSensor", "offlineSensor")) {
                list.add(map("typeCode", t, "count", count(area, t)));
            }
            data = list;
        } else if (path.endsWith("/stat/todayWarning") || path.endsWith("/warningEvent/areaWarningHandleCount")) {
            List<Object> list = new ArrayList<>();
            for (String type : Arrays.asList("rain", "device")) {
                for (String code : Arrays.asList("C1", "C2", "C3", "C4")) {
                    list.add(map("code", code, "type", type, "count", count(area, type + code)));
                }
            }
            for (String code : Arrays.asList("0", "3", "4", "5", "6")) {
                list.add(map("code", code, "type", "status", "count", count(area, "status" + code)));
            }
            data = list;
        } else if (path.endsWith("/warningEvent/warningEvents")) {
            int current = req.get("currentPage") == null ? 1 : Integer.parseInt(String.valueOf(req.get("currentPage")));
            int size = req.get("pageSize") == null ? 10 : Integer.parseInt(String.valueOf(req.get("pageSize")));
            // The total is fixed at 23 whatever area code or filter the request sends; codes cycle
            // C1 to C4 by index, so record 5 is C2.
            int total = 23;
            List<Object> records = new ArrayList<>();
            for (int i = (current - 1) * size; i < Math.min(total, current * size); i++) {
                records.add(map("warningEventId", "we-" + i, "warningCode", "C" + (i % 4 + 1), "hiddenPoint", "hp-" + i,
                        "warningTime", "2024-06-01 08:00:00"));
            }
            data = map("total", total, "pages", (total + size - 1) / size, "records", records);
        } else if (path.endsWith("/sensors")) {
            int current = req.get("currentPage") == null ? 1 : Integer.parseInt(String.valueOf(req.get("currentPage")));
            List<Object> records = new ArrayList<>();
            // Whatever the request, page 1 holds the same two sensors, sn-1 with online flag 1 and
            // sn-2 with flag 0, and every other page is empty; pageSize and area code are ignored.
            for (int i = 1; current == 1 && i <= 2; i++) {
                records.add(map("sensorId", "sn-" + i, "deviceId", "dev-" + i, "isSensorOnline", i % 2));
            }
            data = map("total", 2, "pages", 1, "records", records);
        } else if (path.contains("/device/generalInfo/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            // The details come from no stored device: every id gets area code 140100, the same
            // coordinates and sensor type Sp.
            data = map("deviceInfo", map("deviceId", "dev-" + id, "deviceName", "设备" + id, "areaCode", "140100", "manufacture", "厂商"),
                    "sensorInfo", map("sensorId", id, "sensorType", "Sp", "videoSensorCode", "vc-" + id, "lon", 112.5, "lat", 37.8));
        } else if (path.endsWith("/devices") || path.endsWith("/sensor/page")) {
            int current = req.get("currentPage") == null ? 1 : Integer.parseInt(String.valueOf(req.get("currentPage")));
            int size = req.get("pageSize") == null ? 10 : Integer.parseInt(String.valueOf(req.get("pageSize")));
            List<Map<String, Object>> all = new ArrayList<>();
            entries(DEVICES, DEVICES_DEFAULT, 5).forEach((id, f) -> {
                for (String sensor : path.endsWith("/devices") ? List.of("") : List.of("-s1", "-s2")) {
                    all.add(map("id", id + sensor, "deviceId", id, "areaCode", f[0], "city", f[1], "county", f[2], "lon", f[3], "lat", f[4]));
                }
            });
            data = map("total", all.size(), "pages", size == 0 ? 0 : (all.size() + size - 1) / size,
                    "records", all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size)));
        } else if (path.endsWith("/result/getWarnRes")) {
            String region = path.replaceFirst(".*/extend/N(.*?)0?(\\{\\})?/result/getWarnRes$", "$1");
            String time = Http.form(exchange.getRequestURI().getRawQuery()).getOrDefault("time", "");
            List<Object> yhd = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                yhd.add(map("gbCode", "hp-" + region + "-" + i, "code", region + i, "province", "山西省", "city", region, "town", "镇" + i,
                        "village", "村" + i, "type", Arrays.asList("滑坡", "崩塌", "泥石流").get(i - 1), "grade", String.valueOf(count(region + time, "yhd" + i) % 4 + 1),
                        "x", 112.0 + i / 10.0, "y", 37.0 + i / 10.0, "wxrk", count(region, "wxrk" + i), "wxhs", count(region, "wxhs" + i)));
            }
            Http.json(exchange, 200, map("code", 200, "data", List.of(map("regionId", region, "time", time, "yhdList", yhd))));
            return;
        } else if (path.endsWith("/projects/bd/point/list")) {
            Object codes = req.get("areaCodes");
            String code = codes instanceof List ? String.valueOf(((List<?>) codes).get(0)) : "140000";
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                list.add(map("hiddenPoint", "hp-" + code + "-" + i, "hiddenPointName", "隐患点" + i, "hiddenPointType",
                        Arrays.asList("滑坡", "崩塌", "泥石流").get(i - 1), "areaCode", code, "lon", 112.0 + i / 10.0, "lat", 37.0 + i / 10.0));
            }
            data = list;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Http.json(exchange, 200, map("code", 200, "data", data));
    }
}
