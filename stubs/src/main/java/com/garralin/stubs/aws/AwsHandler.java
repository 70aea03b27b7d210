/*
 * Stand-in for the outside AWS platform (context /aws): form posts with cmd; answers the user and the roles of
 * a known uuid/uid, and {"result":"error"} for an unknown user or command.
 */
package com.garralin.stubs.aws;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AwsHandler implements HttpHandler {

    /** Known users: system property stubs.aws.users = "uid=username,roleId,roleName;..." */
    static final String USERS = "stubs.aws.users";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String uid = q.containsKey("uid") ? q.get("uid") : q.get("uuid");
        String[] f = null;
        for (String entry : System.getProperty(USERS, "1=admin,1,管理员").split(";")) {
            String[] kv = entry.split("=", 2);
            if (kv.length == 2 && kv[0].equals(uid)) {
                f = kv[1].split(",", 3);
            }
        }
        Object data = null;
        if (f != null) {
            List<Map<String, Object>> roles = Collections.singletonList(Map.of("id", f[1], "rolename", f[2]));
            switch (String.valueOf(q.get("cmd"))) {
                case "getRolesAndUserInfoByUuid":
                    data = Map.of("id", uid, "username", f[0], "alisname", f[0], "roles", roles);
                    break;
                case "getRolesByUuid":
                    data = roles;
                    break;
                case "getPermissionIdsByUuid":
                    data = Collections.singletonList(f[1]);
                    break;
                default:
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", data != null ? "ok" : "error");
        body.put("msg", data != null ? "" : "unknown user or cmd");
        body.put("data", data);
        Http.json(exchange, 200, body);
    }
}
