/*
 * Stand-in for the Cloudreve cloud drive that 018_govt calls: ".../login" signs a user in (cookie cloudreve-session),
 * any other POST creates the user; users live in memory.
 */
package com.garralin.stubs.cloudreve;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users live only in memory with plain-text passwords, and the session cookie is random and never
 * checked again, unlike Cloudreve, which stores accounts and validates sessions.
 */
public class CloudreveHandler implements HttpHandler {

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<?, ?> request = json.readValue(exchange.getRequestBody(), Map.class);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        if (exchange.getRequestURI().getPath().endsWith("/login")) {
            String password = passwords.get(String.valueOf(request.get("username")));
            if (password != null && password.equals(request.get("password"))) {
                exchange.getResponseHeaders().add("Set-Cookie", "cloudreve-session=" + UUID.randomUUID() + "; Path=/");
            } else {
                body.put("code", 40020);
                body.put("msg", "用户名或密码错误");
            }
        } else if (passwords.putIfAbsent(String.valueOf(request.get("userName")), String.valueOf(request.get("Password"))) != null) {
            body.put("code", 40032);
            body.put("msg", "用户已存在");
        }
        Http.json(exchange, 200, body);
    }
}
