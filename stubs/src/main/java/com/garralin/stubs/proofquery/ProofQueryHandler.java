/*
 * Stand-in for the proof-photo (举证照片) cloud-query service, mounted at /proofquery: /token issues bearer tokens
 * (password grant), /api/cggl/CreateCloudQueryTask keeps the drawn WKT as a numbered task that finishes at once,
 * GetCloudQueryTaskStateInfo answers the tasks' states, GetCloudQueryResult the photo points inside the task's range.
 */
package com.garralin.stubs.proofquery;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ProofQueryHandler implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    /** photo points held by the service: name -> WKT */
    private static final Map<String, String> PHOTOS = Map.of("举证照片1", "POINT(112.5 28.5)", "举证照片2", "POINT(113.5 29.5)");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<Long, String> tasks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/proofquery", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object out;
            if (path.equals("/token")) {
                Map<String, String> form = Http.form(body);
                if (!"password".equals(form.get("grant_type")) || form.getOrDefault("username", "").isEmpty()) {
                    out = Map.of("error", "invalid_grant");
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    out = Map.of("access_token", token, "token_type", "bearer", "expires_in", 3600);
                }
            } else if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""))) {
                out = Map.of("Code", "401", "Message", "未授权");
            } else if (path.endsWith("/CreateCloudQueryTask")) {
                String wkt = JSON.readTree(body).path("WKT").asText();
                new WKTReader().read(wkt);
                long id = ids.incrementAndGet();
                tasks.put(id, wkt);
                out = Map.of("Code", "200", "Data", String.valueOf(id));
            } else if (path.endsWith("/GetCloudQueryTaskStateInfo")) {
                List<Object> states = new ArrayList<>();
                for (JsonNode id : JSON.readTree(body)) {
                    states.add(Map.of("TaskBsm", id.asText(), "TaskState", tasks.containsKey(id.asLong()) ? "2" : "-1"));
                }
                out = Map.of("Code", "200", "Data", states);
            } else if (path.endsWith("/GetCloudQueryResult")) {
                String bsm = ex.getRequestURI().getQuery().replaceFirst("^taskBsm=", "");
                Geometry range = new WKTReader().read(tasks.get(Long.valueOf(bsm)));
                List<Object> photos = new ArrayList<>();
                for (Map.Entry<String, String> photo : PHOTOS.entrySet()) {
                    if (range.intersects(new WKTReader().read(photo.getValue()))) {
                        photos.add(Map.of("Name", photo.getKey(), "WKT", photo.getValue()));
                    }
                }
                out = Map.of("Code", "200", "Data", Map.of("TaskBsm", bsm, "Photos", photos));
            } else {
                out = Map.of("Code", "404", "Message", "未知接口：" + path);
            }
            Http.json(ex, 200, out);
        } catch (Exception e) {
            Http.send(ex, 500, null, e.toString());
        } finally {
            ex.close();
        }
    }
}
