/*
 * What the HTTP stand-ins share: writing an answer (status, Content-Type, body; JSON bodies) and reading
 * query strings, form bodies and multipart parts.
 */
package com.garralin.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class Http {

    private static final ObjectMapper JSON = new ObjectMapper();

    private Http() {
    }

    /** Answers the status and body, with that Content-Type (none when null), and closes the response. */
    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the status and the body written as JSON. */
    public static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(body));
    }

    /** The keys and values, in that order. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** The pairs of a query string or form body (null: none) that hold a "=". */
    public static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The contents (bytes as ISO-8859-1 chars) of the multipart parts of that name; none when the type names no boundary. */
    public static List<String> parts(byte[] body, String contentType, String name) {
        List<String> found = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b >= 0) {
            for (String p : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + contentType.substring(b + 9)))) {
                int head = p.indexOf("\r\n\r\n");
                if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\"")) {
                    found.add(p.substring(head + 4, p.length() - 2));
                }
            }
        }
        return found;
    }
}
