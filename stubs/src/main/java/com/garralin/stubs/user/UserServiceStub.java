/*
 * Stand-in for the user service that the rule program (029_rule) calls at spring.getUserMethodUrl:
 * answers the user of a known access_token header, refuses any other token.
 */
package com.garralin.stubs.user;

import com.garralin.stubs.Http;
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
        for (String entry : System.getProperty(TOKENS, "").split(";")) {
            String[] kv = entry.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            String[] f = kv[1].split(",", 3);
            Map<String, String> user = new LinkedHashMap<>();
            user.put("id", f[0]);
            user.put("username", f.length > 1 ? f[1] : "");
            user.put("alisName", f.length > 2 ? f[2] : "");
            users.put(kv[0].trim(), user);
        }
        return users;
    }
}
