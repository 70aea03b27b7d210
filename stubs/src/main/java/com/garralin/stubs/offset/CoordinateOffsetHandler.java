/*
 * Stand-in for the coordinate-offset (declassification) service, mounted at /offset: login, point and WKB geometry
 * encryption/decryption (/hsm/v1.0/*) and the polygon re-transform. "Encrypting" adds a fixed offset to every x and y
 * (system properties stubs.offset.dx / stubs.offset.dy, default 0.001 / 0.002), decrypting and re-transforming subtract it.
 */
package com.garralin.stubs.offset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.util.AffineTransformation;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

public class CoordinateOffsetHandler implements HttpHandler {

    /** stubs.offset.users = "user:password;..." may log in; stubs.offset.token is a token that never expires. */
    static final String USERS = "stubs.offset.users";
    static final String TOKEN = "stubs.offset.token";

    private final double dx = Double.parseDouble(System.getProperty("stubs.offset.dx", "0.001"));
    private final double dy = Double.parseDouble(System.getProperty("stubs.offset.dy", "0.002"));
    private final ObjectMapper json = new ObjectMapper();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public CoordinateOffsetHandler() {
        tokens.add(System.getProperty(TOKEN, "ns-offset-token"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/offset", "");
        JsonNode body = json.readTree(ex.getRequestBody().readAllBytes());
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Object out;
        int code = 200;
        try {
            if (path.equals("/auth/login")) {
                String user = body.path("username").asText() + ":" + body.path("password").asText();
                if (List.of(System.getProperty(USERS, "ns:ns").split(";")).contains(user)) {
                    String issued = UUID.randomUUID().toString();
                    tokens.add(issued);
                    out = Map.of("code", "200", "data", Map.of("access_token", issued));
                } else {
                    code = 401;
                    out = Map.of("code", "401", "msg", "用户名或密码错误");
                }
            } else if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                code = 401;
                out = Map.of("code", "401", "msg", "token无效");
            } else if (path.equals("/hsm/v1.0/S_XYChange2")) {
                out = Map.of("code", "200", "result", Map.of("xe", body.path("x").asDouble() + dx, "ye", body.path("y").asDouble() + dy));
            } else if (path.equals("/hsm/v1.0/S_Location_EncryptComplexGeometryByWKBArray")
                    || path.equals("/hsm/v1.0/S_Location_DecryptComplexGeometryByWKBArray")) {
                int sign = path.contains("Encrypt") ? 1 : -1;
                AffineTransformation shift = AffineTransformation.translationInstance(sign * dx, sign * dy);
                List<String> blobs = new ArrayList<>();
                for (JsonNode blob : body.path("wkbblob")) {
                    Geometry geometry = shift.transform(new WKBReader().read(Base64.getDecoder().decode(blob.asText())));
                    blobs.add(Base64.getEncoder().encodeToString(new WKBWriter().write(geometry)));
                }
                if (blobs.size() != body.path("wkbnum").asInt()) throw new IllegalArgumentException("wkbnum与wkbblob个数不符");
                out = Map.of("code", "200", "result", Map.of("outwkbnum", blobs.size(), "outwkbblob", blobs));
            } else if (path.equals("/transform/polygonretransform")) {
                List<double[]> points = new ArrayList<>();
                for (JsonNode xy : body.path("x_y_s")) {
                    points.add(new double[]{xy.get(0).asDouble() - dx, xy.get(1).asDouble() - dy});
                }
                if (points.size() != body.path("scount").asInt()) throw new IllegalArgumentException("scount与x_y_s点数不符");
                out = Map.of("code", "200", "data", Map.of("scount", points.size(), "x_y_s", points));
            } else {
                code = 404;
                out = Map.of("code", "404", "msg", "not found: " + path);
            }
        } catch (ParseException | RuntimeException e) {
            code = 400;
            out = Map.of("code", "400", "msg", String.valueOf(e.getMessage()));
        }
        Http.json(ex, code, out);
    }
}
