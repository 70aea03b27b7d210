/*
 * Stand-in for the e-chat (instant messaging) platform that 018_govt calls: ".../list" pages the users
 * ({page, size}), any other POST adds a user ({auid, name, token}); users live in memory.
 */
package com.garralin.stubs.echat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EchatHandler implements HttpHandler {

    private final ObjectMapper json = new ObjectMapper();
    private final List<Map<?, ?>> users = new ArrayList<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<?, ?> request = json.readValue(exchange.getRequestBody(), Map.class);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        if (exchange.getRequestURI().getPath().endsWith("/list")) {
            int size = ((Number) request.get("size")).intValue();
            int from = Math.min(users.size(), (((Number) request.get("page")).intValue() - 1) * size);
            body.put("data", users.subList(from, (int) Math.min(users.size(), (long) from + size)));
        } else if (users.stream().anyMatch(u -> u.get("auid").equals(request.get("auid")))) {
            body.put("code", 1);
            body.put("msg", "用户已存在");
        } else {
            users.add(request);
        }
        Http.json(exchange, 200, body);
    }
}
