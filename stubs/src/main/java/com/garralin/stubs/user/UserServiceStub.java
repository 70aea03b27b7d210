/*
 * Stand-in for the user service that the rule program (029_rule) calls at spring.getUserMethodUrl:
 * answers the user of a known access_token header, refuses any other token.
 */
package com.garralin.stubs.user;

import com.garralin.stubs.Http;
import com.garralin.stubs.StubServers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserServiceStub implements HttpHandler {

    /** Known users: system property stubs.user.tokens = "token=id,username,alisName;..." */
    static final String TOKENS = "stubs.user.tokens";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("access_token");
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, String> user = token == null ? null : users().get(token);
        if (user != null) {
            body.put("code", 200);
            body.put("data", user);
        } else {
            body.put("code", 401);
            body.put("message", "invalid access_token");
        }
        Http.json(exchange, user != null ? 200 : 401, body);
    }

    private static Map<String, Map<String, String>> users() {
        Map<String, Map<String, String>> users = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> entry : StubServers.entries(TOKENS, "", 3).entrySet()) {
            String[] f = entry.getValue();
            Map<String, String> user = new LinkedHashMap<>();
            user.put("id", f[0]);
            user.put("username", f[1]);
            user.put("alisName", f[2]);
            users.put(entry.getKey(), user);
        }
        return users;
    }
}
