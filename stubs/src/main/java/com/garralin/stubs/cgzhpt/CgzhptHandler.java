/*
 * Stand-in for the 长规政务平台 (external government platform), mounted at /cgzhpt: client-credentials token,
 * paged department and user lists, user phone numbers and per-user tokens, from an in-memory directory.
 */
package com.garralin.stubs.cgzhpt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.garralin.stubs.StubServers.entries;

public class CgzhptHandler implements HttpHandler {

    /** Directory: stubs.cgzhpt.depts = "deptId=name,parentDeptId;..." and stubs.cgzhpt.users = "userId=account,name,deptId,tel;..." */
    static final String DEPTS = "stubs.cgzhpt.depts";
    static final String USERS = "stubs.cgzhpt.users";

    private final ObjectMapper json = new ObjectMapper();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> depts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

    public CgzhptHandler() {
        for (Map.Entry<String, String[]> e : entries(DEPTS, "D1=规划局,-1;D2=信息中心,D1;D3=测绘科,D2", 2).entrySet()) {
            String[] f = e.getValue();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("deptId", e.getKey());
            d.put("deptName", f[0]);
            d.put("simpleDeptName", f[0]);
            d.put("parentDeptId", f[1]);
            d.put("parentDeptName", depts.containsKey(f[1]) ? depts.get(f[1]).get("deptName") : null);
            depts.put(e.getKey(), d);
        }
        for (Map.Entry<String, String[]> e : entries(USERS, "U1=admin,管理员,D2,13800000001;U2=zhangsan,张三,D3,", 4).entrySet()) {
            String[] f = e.getValue();
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("userId", e.getKey());
            u.put("accountId", f[0]);
            u.put("userName", f[1]);
            u.put("deptId", f[2]);
            u.put("deptName", depts.get(f[2]).get("deptName"));
            u.put("postInfo", "科员");
            u.put("tel", f[3].isEmpty() ? null : f[3]);
            users.put(e.getKey(), u);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/cgzhpt", "");
        Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        byte[] raw = ex.getRequestBody().readAllBytes();
        Object out;
        int code = 200;
        if (path.equals("/oauth/token")) {
            if ("client_credentials".equals(q.get("grant_type")) && auth.startsWith("Basic ")) {
                String issued = UUID.randomUUID().toString();
                tokens.add(issued);
                out = Map.of("access_token", issued, "token_type", "bearer", "expires_in", 7200);
            } else {
                code = 401;
                out = Map.of("error", "invalid_client");
            }
        } else if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            code = 401;
            out = Map.of("error", "invalid_token");
        } else if (path.equals("/dept/list") || path.equals("/user/list")) {
            List<Map<String, Object>> all = new ArrayList<>((path.startsWith("/dept") ? depts : users).values());
            int size = Integer.parseInt(q.getOrDefault("pageSize", "10")), index = Integer.parseInt(q.getOrDefault("pageIndex", "1"));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("pages", (all.size() + size - 1) / size);
            page.put("total", all.size());
            page.put("records", all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size)));
            out = page;
        } else if (path.equals("/user/phone")) {
            Map<String, Object> phones = new LinkedHashMap<>();
            for (Object id : json.readValue(raw, List.class)) {
                if (users.containsKey(String.valueOf(id)) && users.get(String.valueOf(id)).get("tel") != null) {
                    phones.put(String.valueOf(id), users.get(String.valueOf(id)).get("tel"));
                }
            }
            out = phones;
        } else if (path.startsWith("/user/token/") && users.containsKey(path.substring(12))) {
            out = Map.of("userId", path.substring(12), "token", UUID.randomUUID().toString());
        } else {
            code = 404;
            out = Map.of("error", "not found: " + path);
        }
        Http.json(ex, code, out);
    }
}
