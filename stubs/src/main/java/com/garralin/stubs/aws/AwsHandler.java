/*
 * Stand-in for the outside AWS platform (context /aws): form posts with cmd; answers the user and the roles of
 * a known uuid/uid, its departments, users, roles, applications and sessions, and {"result":"error"} for an unknown
 * user or command.
 */
package com.garralin.stubs.aws;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garralin.stubs.Http.map;
import static com.garralin.stubs.StubServers.entries;

public class AwsHandler implements HttpHandler {

    /** Known users: system property stubs.aws.users = "uid=username,roleId,roleName,departmentId;..." */
    static final String USERS = "stubs.aws.users";
    /** Departments: stubs.aws.departments = "id=name,parentId;..."; a department without a parent is a company */
    static final String DEPARTMENTS = "stubs.aws.departments";
    /** Applications: stubs.aws.apps = "appId=name;..." */
    static final String APPS = "stubs.aws.apps";
    /** Open sessions: stubs.aws.sessions = "sid=uid;..." */
    static final String SESSIONS = "stubs.aws.sessions";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String uid = q.containsKey("uid") ? q.get("uid") : q.get("uuid");
        Map<String, String[]> users = entries(USERS, "1=admin,1,管理员,2", 4);
        Map<String, String[]> departments = entries(DEPARTMENTS, "1=总部,;2=办公室,1", 2);
        String[] f = users.get(uid);
        List<Map<String, Object>> found = new ArrayList<>();
        Object data = null;
        switch (String.valueOf(q.get("cmd"))) {
            case "getRolesAndUserInfoByUuid":
                data = f == null ? null : Map.of("id", uid, "username", f[0], "alisname", f[0], "roles", roles(f));
                break;
            case "getRolesByUuid":
                data = f == null ? null : roles(f);
                break;
            case "getPermissionIdsByUuid":
                data = f == null ? null : Collections.singletonList(f[1]);
                break;
            case "getOrganizationTree": {
                // the departments under parentDepartmentId ("": the companies), then the users in it
                String parent = q.getOrDefault("parentDepartmentId", "");
                departments.forEach((id, d) -> {
                    if (d[1].equals(parent)) {
                        boolean children = departments.values().stream().anyMatch(c -> c[1].equals(id))
                                || users.values().stream().anyMatch(u -> u[3].equals(id));
                        found.add(map("id", id, "rolename", d[0], "hasChildren", String.valueOf(children)));
                    }
                });
                users.forEach((id, u) -> {
                    if (u[3].equals(parent)) {
                        found.add(map("id", id, "userId", id, "rolename", u[0], "hasChildren", "false"));
                    }
                });
                data = found;
                break;
            }
            case "getUsersByCompanyId":
                users.forEach((id, u) -> {
                    if (company(departments, u[3]).equals(q.get("companyId"))) {
                        found.add(map("id", id, "userId", id, "rolename", u[0]));
                    }
                });
                data = found;
                break;
            case "getRoles":
                users.values().forEach(u -> {
                    if (found.stream().noneMatch(r -> r.get("id").equals(u[1]))) {
                        found.add(map("id", u[1], "rolename", u[2]));
                    }
                });
                data = found;
                break;
            case "checkAwsSessionIdValidity": {
                String[] session = entries(SESSIONS, "", 1).get(q.get("sid"));
                boolean valid = session != null && users.containsKey(session[0]);
                data = map("validate", valid, "uid", valid ? session[0] : null);
                break;
            }
            case "getAllAppInfo":
                entries(APPS, "ns=自然资源一张图", 1).forEach((id, a) -> found.add(map("id", id, "name", a[0])));
                data = found;
                break;
            default:
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", data != null ? "ok" : "error");
        body.put("msg", data != null ? "" : "unknown user or cmd");
        body.put("data", data);
        Http.json(exchange, 200, body);
    }

    private static List<Map<String, Object>> roles(String[] user) {
        return Collections.singletonList(Map.of("id", user[1], "rolename", user[2]));
    }

    /** The company of a department: its top ancestor. */
    private static String company(Map<String, String[]> departments, String id) {
        for (int depth = 0; departments.containsKey(id) && !departments.get(id)[1].isEmpty() && depth < departments.size(); depth++) {
            id = departments.get(id)[1];
        }
        return id;
    }
}
