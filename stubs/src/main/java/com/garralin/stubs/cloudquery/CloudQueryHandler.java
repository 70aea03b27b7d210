/*
 * Stand-in for the national cloud-query platform (…/cloudQuery/v3/add, getRecordStateByRequestIds, getDetailRecordById,
 * getRecordById, …/cloudQuery/result/addResult and its view). Requests need the appkey, nodeid and token headers, the
 * token's issuer being the appkey. Queries live in memory and finish at once: the detail holds, per analysed item
 * named in the query's analyzetype, the query range's area (mu) and centre. Also the platform's history-photo service
 * (…/history/token, …/history/medias, …/history/photo/{id}): a token per appKey, and one photo at each vertex of the
 * asked range, taken now.
 */
package com.garralin.stubs.cloudquery;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.garralin.stubs.Http.form;
import static com.garralin.stubs.Http.send;

public class CloudQueryHandler implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, ObjectNode> queries = new ConcurrentHashMap<>();
    private final Map<String, String> results = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            q.putAll(form(raw));
            if (path.contains("/history/")) {
                history(exchange, path, raw);
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.indexOf("/cloudQuery/"));
            if (path.endsWith("/cloudQuery/result/view")) {
                String detail = results.get(q.getOrDefault("id", ""));
                send(exchange, detail == null ? 404 : 200, "application/json;charset=UTF-8", detail == null ? "{}" : detail);
                return;
            }
            String appkey = exchange.getRequestHeaders().getFirst("appkey");
            String token = exchange.getRequestHeaders().getFirst("token");
            if (appkey == null || exchange.getRequestHeaders().getFirst("nodeid") == null || token == null
                    || !appkey.equals(MAPPER.readTree(Base64.getUrlDecoder().decode(token.split("\\.")[1])).path("iss").asText())) {
                send(exchange, 200, "application/json", "{\"code\":401,\"msg\":\"认证失败\",\"data\":null}");
                return;
            }
            ObjectNode res = MAPPER.createObjectNode().put("code", 200).put("msg", "success");
            if (path.endsWith("/v3/add")) {
                JsonNode param = MAPPER.readTree(q.getOrDefault("param", "{}"));
                ObjectNode query = MAPPER.createObjectNode().put("id", UUID.randomUUID().toString()).put("requestId", q.getOrDefault("requestId", UUID.randomUUID().toString()))
                        .put("tag", q.getOrDefault("tag", "")).put("userId", q.get("userId")).put("state", 1);
                query.set("param", param);
                queries.put(query.get("id").asText(), query);
                res.putObject("data").put("id", query.get("id").asText()).put("requestId", query.get("requestId").asText()).put("area", param.path("mj").asDouble());
            } else if (path.endsWith("/v3/getRecordStateByRequestIds")) {
                ArrayNode list = res.putArray("data");
                for (String requestId : q.getOrDefault("requestIds", "").split(",")) {
                    queries.values().stream().filter(x -> x.get("requestId").asText().equals(requestId))
                            .forEach(x -> list.addObject().put("id", x.get("id").asText()).put("requestId", requestId).put("state", x.get("state").asInt()));
                }
            } else if (path.endsWith("/v3/getDetailRecordById") || path.endsWith("/v3/getRecordById")) {
                ObjectNode query = queries.get(q.getOrDefault("id", ""));
                if (query == null) {
                    res.put("code", 404).put("msg", "记录不存在").putNull("data");
                } else if (path.endsWith("/v3/getRecordById")) {
                    res.putObject("data").put("result", base + "/cloudQuery/db/" + query.get("id").asText());
                } else {
                    JsonNode param = query.get("param");
                    ObjectNode detail = res.putObject("data");
                    for (String item : param.path("analyzetype").asText("").split("、")) {
                        detail.putObject(item).put("area", param.path("mj").asDouble()).put("lon", param.path("lon").asDouble()).put("lat", param.path("lat").asDouble());
                    }
                }
            } else if (path.endsWith("/cloudQuery/result/addResult")) {
                String id = q.getOrDefault("id", UUID.randomUUID().toString());
                ObjectNode view = MAPPER.createObjectNode();
                view.set("meta", MAPPER.readTree(q.getOrDefault("metaJson", "null")));
                view.set("detail", MAPPER.readTree(q.getOrDefault("detailResultJson", "null")));
                results.put(id, MAPPER.writeValueAsString(view));
                res.put("data", base + "/cloudQuery/result/view?id=" + id);
            } else {
                res.put("code", 404).put("msg", "未知接口：" + path).putNull("data");
            }
            send(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsString(res));
        } catch (Exception e) {
            send(exchange, 500, "application/json", MAPPER.writeValueAsString(MAPPER.createObjectNode().put("code", 500).put("msg", String.valueOf(e.getMessage()))));
        }
    }

    private void history(HttpExchange exchange, String path, String raw) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.indexOf("/history/"));
        ObjectNode res = MAPPER.createObjectNode().put("code", 200).put("msg", "success");
        if (path.endsWith("/history/token")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, MAPPER.readTree(raw).path("appKey").asText());
            res.putObject("data").put("accessToken", token);
        } else if (path.contains("/history/photo/")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        } else if (!tokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("sysToken")))) {
            res.put("code", 401).put("msg", "认证失败").putNull("data");
        } else {
            LocalDateTime now = LocalDateTime.now();
            String time = String.format("%d/%d/%d %d:%d:%d", now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond());
            ArrayNode medias = res.putObject("data").putArray("medias");
            Matcher m = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s+(-?\\d+(?:\\.\\d+)?)").matcher(MAPPER.readTree(raw).path("wkt").asText());
            Set<String> seen = new LinkedHashSet<>();
            while (m.find()) {
                String id = m.group(1) + "_" + m.group(2);
                if (seen.add(id)) {
                    medias.addObject().put("originid", id).put("photoTime", time).put("hashcode", Integer.toHexString(id.hashCode()))
                            .put("signServerPath", base + "/history/photo/" + id + "?x-image-process=image/resize,w_140,limit_0")
                            .put("azimuth", "0").put("fileType", 1).put("latitude", Double.parseDouble(m.group(2))).put("longitude", Double.parseDouble(m.group(1)))
                            .put("rname", tokens.get(exchange.getRequestHeaders().getFirst("sysToken"))).put("bizName", "历史举证");
                }
            }
        }
        send(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsString(res));
    }
}
