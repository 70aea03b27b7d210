/*
 * Stand-in for the outside data-service maintenance platform (context /highgis-maintence): rows of a data service are put with
 * PUT /highgis-maintence/data/{id} (a JSON array); POST .../rest/resource/dataserviceinfo/search/{id} pages them (form fields from,
 * size and field, a comma-separated list of the returned fields). The same rows serve as a vector layer of the natural-resource
 * service: GET .../layer?layerId={id} names its analysis URL, and POST .../analys/{id} answers {"Results": rows} (a page when a Filter
 * with rows and page is sent).
 */
package com.garralin.stubs.highgis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataServiceHandler implements HttpHandler {

    private final ObjectMapper json = new ObjectMapper();

    private final Map<String, List<Map<String, Object>>> services = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        byte[] request = exchange.getRequestBody().readAllBytes();
        Map<String, Object> body = new LinkedHashMap<>();
        if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/highgis-maintence/data/")) {
            services.put(id, json.readValue(request, List.class));
            body.put("code", 200);
        } else if (path.startsWith("/highgis-maintence/rest/resource/dataserviceinfo/search/")) {
            Map<String, String> query = Http.form(new String(request, StandardCharsets.UTF_8));
            List<Map<String, Object>> rows = services.getOrDefault(id, Collections.emptyList());
            int from = query.containsKey("from") ? Integer.parseInt(query.get("from")) : 0;
            int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : rows.size();
            List<String> fields = query.containsKey("field") ? Arrays.asList(query.get("field").split(",")) : null;
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> row : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
                Map<String, Object> out = new LinkedHashMap<>();
                row.forEach((k, v) -> {
                    if (fields == null || fields.contains(k)) {
                        out.put(k, v);
                    }
                });
                page.add(out);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalCount", rows.size());
            data.put("dataSource", page);
            body.put("code", 200);
            body.put("data", data);
        } else if (path.equals("/highgis-maintence/layer")) {
            String layerId = exchange.getRequestURI().getQuery().replaceFirst("^layerId=", "");
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/highgis-maintence/analys/" + layerId;
            body.put("data", Map.of("analys", Map.of("url", url)));
        } else if (path.startsWith("/highgis-maintence/analys/")) {
            List<Map<String, Object>> rows = services.getOrDefault(id, Collections.emptyList());
            Map<String, Object> filter = (Map<String, Object>) json.readValue(request, Map.class).get("Filter");
            if (filter != null) {
                int size = ((Number) filter.get("rows")).intValue();
                int from = (((Number) filter.get("page")).intValue() - 1) * size;
                rows = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
            }
            body.put("Results", rows);
        } else {
            body.put("code", 404);
            body.put("msg", "unknown path " + path);
        }
        Http.json(exchange, 200, body);
    }
}
