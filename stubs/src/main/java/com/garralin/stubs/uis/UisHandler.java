/*
 * Stand-in for the UIS/SSO sign-in service (context /uis): issues a token for a known user name and password
 * and answers the user of a token it issued; any other token is refused. Also the user-management API
 * (/oauth2/*, /user/*, /organization/*, /role/queryList) over in-memory users, organisations and roles, and their
 * trees (/rest/org/getOrgTree, /rest/role/queryTree); the sign-in client's user list (/rest/user/list: the users that
 * pass its filterParam, code 1) and its online count (/rest/user/onlineStat: all users held, and those who hold a token
 * issued here). A body is a form or a JSON object.
 */
package com.garralin.stubs.uis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.garralin.stubs.Http.form;
import static com.garralin.stubs.Http.map;
import static com.garralin.stubs.StubServers.entries;

public class UisHandler implements HttpHandler {

    /** Known users: system property stubs.uis.users = "username=password,id,rname,regioncode;..." */
    static final String USERS = "stubs.uis.users";
    static final String USERS_DEFAULT = "admin=admin,1,系统管理员,110000";

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** user-management records: "user" / "organization" / "role" -> id -> record */
    private final Map<String, Map<String, Map<String, Object>>> store = new ConcurrentHashMap<>();

    public UisHandler() {
        for (String type : new String[]{"user", "organization", "role"}) {
            store.put(type, new ConcurrentHashMap<>());
        }
        for (String name : entries(USERS, USERS_DEFAULT, 4).keySet()) {
            Map<String, Object> u = user(name);
            if (u != null) {
                store.get("user").put((String) u.get("id"), map("id", u.get("id"), "name", u.get("rname"), "accout", u.get("username")));
            }
        }
        store.get("role").put("1", map("id", "1", "name", "管理员"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (raw.startsWith("{")) {
            Map<?, ?> posted = json.readValue(raw, Map.class);
            posted.forEach((k, v) -> q.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
        } else {
            q.putAll(form(raw));
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/uis", "");
        String token = exchange.getRequestHeaders().getFirst("access_token");
        token = token != null ? token : q.containsKey("token") ? q.get("token") : q.get("access_token");
        Map<String, Object> user = token == null || !tokens.containsKey(token) ? null : user(tokens.get(token));
        Map<String, Object> body = new LinkedHashMap<>();
        if (path.equals("/manager/Oauth/accesstokenFromPlatform")) {
            Map<String, Object> u = user(q.get("username"));
            if (u != null && entry(q.get("username"))[0].equals(q.get("password"))) {
                String issued = UUID.randomUUID().toString();
                tokens.put(issued, q.get("username"));
                body.put("status", "OK");
                body.put("data", Map.of("access_token", issued, "expires_in", "7200", "userid", u.get("id"), "rname", u.get("rname")));
            } else {
                body.put("status", "FAILURE");
                body.put("message", "用户名或密码错误");
            }
        } else if (path.startsWith("/rest/user/current") || path.startsWith("/rest/user/info")) {
            body.put("code", user != null ? 1 : 0);
            body.put("message", user != null ? "success" : "invalid access_token");
            body.put("data", user);
        } else if (path.equals("/oauth2/access_token")) {
            Map<String, Object> u = user(q.get("username"));
            if (u != null && entry(q.get("username"))[0].equals(q.get("password"))) {
                String issued = UUID.randomUUID().toString();
                tokens.put(issued, q.get("username"));
                body.putAll(map("code", 200, "status", "OK", "data", map("accessToken", issued, "expiresIn", 7200)));
            } else {
                body.putAll(map("code", 401, "status", "FAILURE", "message", "用户名或密码错误"));
            }
        } else if (path.equals("/oauth2/query")) {
            body.putAll(map("code", user != null ? 1 : 0, "message", user != null ? "success" : "invalid access_token"));
            body.put("data", user == null ? null : map("accessToken", token, "user", map("id", user.get("id"), "userName", user.get("username"))));
        } else if (user != null && path.matches("/(user|organization|role)/(findOne|queryList|save)")) {
            Map<String, Map<String, Object>> records = store.get(path.split("/")[1]);
            body.putAll(map("code", 200, "status", "OK"));
            if (path.endsWith("/findOne")) {
                body.put("data", records.get(q.get("id")));
            } else if (path.endsWith("/queryList")) {
                List<Map<String, Object>> found = new ArrayList<>();
                records.values().stream().filter(r -> matches(r, q.get("filterParam"))).forEach(found::add);
                body.put("data", found);
            } else {
                Map<String, Object> r = new LinkedHashMap<>(q);
                r.remove("access_token");
                if (r.get("id") == null || r.get("id").toString().isEmpty()) {
                    r.put("id", UUID.randomUUID().toString());
                }
                for (String field : new String[]{"params", "otherParams"}) {
                    if (r.get(field) != null && r.get(field).toString().startsWith("{")) {
                        r.put(field, json.readValue(r.get(field).toString(), Map.class));
                    }
                }
                if (r.get("level") != null) {
                    r.put("level", Integer.valueOf(r.get("level").toString()));
                }
                records.merge((String) r.get("id"), r, (a, b) -> {
                    a.putAll(b);
                    return a;
                });
                body.put("data", records.get(r.get("id")));
            }
        } else if (user != null && path.equals("/rest/user/list")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : store.get("user").values()) {
                Map<String, Object> u = map("id", r.get("id"), "name", r.get("accout"), "aname", r.get("name"), "accout", r.get("accout"),
                        "tel", r.getOrDefault("tel", ""), "worktel", r.getOrDefault("worktel", ""), "orgNames", new ArrayList<>());
                if (passes(u, q.get("filterParam"))) {
                    found.add(u);
                }
            }
            body.putAll(map("code", 1, "message", "success", "data", found));
        } else if (user != null && path.equals("/rest/user/onlineStat")) {
            body.putAll(map("code", 1, "message", "success", "data",
                    map("all", store.get("user").size(), "online", new HashSet<>(tokens.values()).size())));
        } else if (user != null && path.equals("/rest/org/getOrgTree")) {
            body.put("status", "OK");
            body.put("data", tree(store.get("organization").values(), q.get("pid"), "true".equals(q.get("recursive"))));
        } else if (user != null && path.equals("/rest/role/queryTree")) {
            List<Map<String, Object>> roles = new ArrayList<>();
            store.get("role").values().stream().filter(r -> matches(r, q.get("filterParam"))).forEach(roles::add);
            body.put("status", "OK");
            body.put("data", tree(roles, null, true));
        } else if (user != null) {
            body.put("status", "OK");
            body.put("data", Collections.singletonList(user));
        } else {
            body.put("status", "FAILURE");
            body.put("message", "invalid access_token");
        }
        Http.json(exchange, 200, body);
    }

    /** The records whose pid is that pid (null: none), each with its children when deep. */
    private static List<Map<String, Object>> tree(Collection<Map<String, Object>> records, Object pid, boolean deep) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (Map<String, Object> r : records) {
            if (String.valueOf(pid).equals(String.valueOf(r.get("pid"))) && !String.valueOf(pid).equals(r.get("id"))) {
                Map<String, Object> node = new LinkedHashMap<>(r);
                if (deep) {
                    node.put("children", tree(records, r.get("id"), true));
                }
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** filterParam "Q_field_S_EQ=value;..." keeps the records whose fields equal every value. */
    private static boolean matches(Map<String, Object> r, String filter) {
        for (String cond : filter == null ? new String[0] : filter.split(";")) {
            String[] kv = cond.split("=", 2);
            if (kv.length == 2 && kv[0].startsWith("Q_") && !kv[1].equals(String.valueOf(r.get(kv[0].split("_")[1])))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sign-in client's filterParam: "field_IN_a,b" keeps the listed values; "Q_field_S_OP=value;QOR_field_S_OP=value;..."
     * joins conditions with and (Q_) or or (QOR_), OP EQ (equal) or LK (contains).
     */
    private static boolean passes(Map<String, Object> r, String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        if (filter.matches("\\w+_IN_.*")) {
            String[] f = filter.split("_IN_", 2);
            return List.of(f[1].split(",")).contains(String.valueOf(r.get(f[0])));
        }
        boolean pass = true;
        for (String cond : filter.split(";")) {
            String[] kv = cond.split("=", 2);
            String[] k = kv[0].split("_");
            if (kv.length < 2 || k.length < 4) {
                continue;
            }
            String v = String.valueOf(r.get(k[1]));
            boolean hit = "LK".equals(k[3]) ? v.contains(kv[1]) : v.equals(kv[1]);
            pass = "QOR".equals(k[0]) ? pass || hit : pass && hit;
        }
        return pass;
    }

    private static String[] entry(String username) {
        return entries(USERS, USERS_DEFAULT, 4).get(username);
    }

    private static Map<String, Object> user(String username) {
        String[] f = entry(username);
        if (f == null) {
            return null;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", f[1]);
        user.put("username", username);
        user.put("name", username);
        user.put("rname", f[2].isEmpty() ? username : f[2]);
        user.put("regioncode", f[3]);
        user.put("roles", Collections.singletonList(Map.of("id", "1", "name", "管理员")));
        return user;
    }
}
