/*
 * Stand-in for the Hunan online evidence platform (在线举证平台), mounted at /hnjz: jinaoApp/getFjGroupByWkt answers,
 * for a secretKey and a WKT, one photo taken now at each vertex of the WKT; photo/{id}.png serves a small PNG.
 */
package com.garralin.stubs.hnjz;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.io.WKTReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class EvidencePlatformHandler implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/hnjz", "");
            byte[] bytes;
            String type = "application/json;charset=UTF-8";
            if (path.startsWith("/photo/")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
                bytes = png.toByteArray();
                type = "image/png";
            } else if (path.equals("/jinaoApp/getFjGroupByWkt")) {
                Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
                if (q.getOrDefault("secretKey", "").isEmpty()) {
                    bytes = JSON.writeValueAsBytes(Map.of("code", 401, "msg", "secretKey不能为空"));
                } else {
                    LocalDateTime now = LocalDateTime.now();
                    String time = String.format("%d-%d-%d %d:%d:%d", now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond());
                    Map<String, Object> photos = new LinkedHashMap<>();
                    for (Coordinate c : new WKTReader().read(q.get("wkt")).getCoordinates()) {
                        String id = c.x + "_" + c.y;
                        photos.putIfAbsent(id, Map.of("photoTime", time, "serverPath", "/photo/" + id + ".png", "azimuth", "0",
                                "latitude", c.y, "longitude", c.x, "psry", "举证员", "bizName", "在线举证"));
                    }
                    bytes = JSON.writeValueAsBytes(photos.values());
                }
            } else {
                bytes = JSON.writeValueAsBytes(Map.of("code", 404, "msg", "未知接口：" + path));
            }
            Http.send(ex, 200, type, bytes);
        } catch (Exception e) {
            Http.send(ex, 500, null, e.toString());
        } finally {
            ex.close();
        }
    }
}
