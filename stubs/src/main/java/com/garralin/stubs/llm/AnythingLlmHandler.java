/*
 * Stand-in for the AnythingLLM workspace-thread API (…/workspaces, …/workspace/{ws}/thread/new|{slug}|{slug}/chat|
 * {slug}/stream-chat). Threads live in memory; a chat reply is the JSON object found in the quoted sentence of the
 * message ("{}" when there is none), a stream-chat echoes the message as textResponseChunk events.
 */
package com.garralin.stubs.llm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.garralin.stubs.Http.send;

public class AnythingLlmHandler implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** "workspace/thread" -> thread name */
    private final Map<String, String> threads = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.endsWith("/workspaces")) {
                ArrayNode list = MAPPER.createArrayNode();
                // Workspaces are known here only through their threads, so this list holds just
                // the workspaces that have at least one live thread, each with its slug also used
                // as its name; AnythingLLM instead lists every workspace, whether or not it has
                // threads, under its own name.
                threads.keySet().stream().map(k -> k.split("/")[0]).distinct().forEach(ws -> list.addObject().put("slug", ws).put("name", ws));
                ObjectNode res = MAPPER.createObjectNode();
                res.set("workspaces", list);
                send(exchange, 200, "application/json", MAPPER.writeValueAsString(res));
                return;
            }
            int at = path.indexOf("/workspace/");
            String[] p = at < 0 ? new String[0] : path.substring(at + "/workspace/".length()).split("/");
            if (p.length < 3 || !"thread".equals(p[1])) {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
                return;
            }
            String ws = p[0];
            JsonNode body = "POST".equals(method) ? MAPPER.readTree(exchange.getRequestBody()) : MAPPER.createObjectNode();
            if ("new".equals(p[2])) {
                String slug = body.path("slug").asText(UUID.randomUUID().toString());
                threads.put(ws + "/" + slug, body.path("name").asText(""));
                ObjectNode res = MAPPER.createObjectNode();
                res.putObject("thread").put("name", body.path("name").asText("")).put("slug", slug).put("workspace", ws);
                res.putNull("message");
                send(exchange, 200, "application/json", MAPPER.writeValueAsString(res));
                return;
            }
            String key = ws + "/" + p[2];
            if (!threads.containsKey(key)) {
                send(exchange, 400, "application/json", "{\"error\":\"thread " + key + " not found\"}");
                return;
            }
            if ("DELETE".equals(method)) {
                threads.remove(key);
                send(exchange, 200, "text/plain", "OK");
                return;
            }
            String message = body.path("message").asText("");
            if (p.length > 3 && "stream-chat".equals(p[3])) {
                StringBuilder sse = new StringBuilder();
                String id = UUID.randomUUID().toString();
                for (int i = 0; i < message.length(); i += 8) {
                    ObjectNode chunk = MAPPER.createObjectNode().put("uuid", id).put("type", "textResponseChunk")
                            .put("textResponse", message.substring(i, Math.min(message.length(), i + 8))).put("close", false);
                    sse.append("data: ").append(MAPPER.writeValueAsString(chunk)).append("\n\n");
                }
                ObjectNode last = MAPPER.createObjectNode().put("uuid", id).put("type", "finalizeResponseStream").put("close", true);
                sse.append("data: ").append(MAPPER.writeValueAsString(last)).append("\n\n");
                send(exchange, 200, "text/event-stream;charset=UTF-8", sse.toString());
                return;
            }
            ObjectNode res = MAPPER.createObjectNode().put("id", UUID.randomUUID().toString()).put("type", "textResponse")
                    .put("textResponse", extract(message)).put("close", true);
            res.putArray("sources");
            res.putNull("error");
            send(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsString(res));
        } catch (Exception e) {
            send(exchange, 400, "application/json", MAPPER.writeValueAsString(MAPPER.createObjectNode().put("error", String.valueOf(e.getMessage()))));
        }
    }

    /** The JSON object inside the quoted sentence ('…'), or inside the whole message, else "{}". */
    private static String extract(String message) throws IOException {
        int from = message.indexOf('\'');
        int to = message.lastIndexOf('\'');
        String text = from >= 0 && to > from ? message.substring(from + 1, to) : message;
        int open = text.indexOf('{');
        int close = text.lastIndexOf('}');
        return open >= 0 && close > open ? MAPPER.readTree(text.substring(open, close + 1)).toString() : "{}";
    }
}
