/*
 * Stand-in for the China Tower video API that 024_onemap calls: ".../token" issues a token for the posted key/username,
 * ".../flv" returns a stream URL built from channelCode and deviceCode when the "token" header holds an issued token.
 */
package com.garralin.stubs.towervideo;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TowerVideoHandler implements HttpHandler {

    private final ObjectMapper json = new ObjectMapper();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<?, ?> req = json.readValue(exchange.getRequestBody(), Map.class);
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        if (exchange.getRequestURI().getPath().endsWith("/token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            data.put("token", token);
            body.put("code", 0);
        } else if (!tokens.contains(exchange.getRequestHeaders().getFirst("token"))) {
            body.put("code", 401);
            body.put("msg", "invalid token");
        } else if (req.get("deviceCode") == null || req.get("channelCode") == null) {
            body.put("code", 400);
            body.put("msg", "deviceCode and channelCode are required");
        } else {
            Map<String, Object> stream = new LinkedHashMap<>();
            stream.put("streamUrl", "http://localhost:18090/towervideo/live/" + req.get("deviceCode") + "_" + req.get("channelCode") + ".flv");
            data.put("data", stream);
            body.put("code", 0);
        }
        body.put("data", data);
        Http.json(exchange, 200, body);
    }
}
