/*
 * Stand-in for an OpenAI-compatible LLM chat service: POST .../chat/completions (plain JSON, or SSE
 * "delta" chunks ending [DONE] when "stream" is true). The answer is computed from the request: the
 * last user message is echoed; when it names a tool the request offers, that tool is called, with
 * the JSON object that follows the name in the message as arguments; a tool reply is echoed back.
 * A request whose system message gives a PostgreSQL table list ("严格基于以下PostgreSQL表结构：") is
 * answered with one count query per listed table, in the JSON array form that request asks for.
 * Knowledge file download (GET .../download/datasets?id=): a small PDF naming the requested id.
 */
package com.garralin.stubs.llm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.UUID;

import static com.garralin.stubs.Http.send;

public class LlmHandler implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String SCHEMA = "严格基于以下PostgreSQL表结构：";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/download/datasets")) {
                send(exchange, 200, "application/pdf", "%PDF-1.4\n% " + exchange.getRequestURI().getQuery() + "\n%%EOF\n");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}");
                return;
            }
            JsonNode request = MAPPER.readTree(exchange.getRequestBody());
            ObjectNode message = answer(request);
            if (request.path("stream").asBoolean(false)) {
                StringBuilder sse = new StringBuilder();
                String content = message.path("content").asText("");
                for (int i = 0; i < content.length(); i += 8) {
                    ObjectNode chunk = MAPPER.createObjectNode();
                    chunk.putArray("choices").addObject().putObject("delta").put("content", content.substring(i, Math.min(content.length(), i + 8)));
                    sse.append("data: ").append(MAPPER.writeValueAsString(chunk)).append("\n\n");
                }
                sse.append("data: [DONE]\n\n");
                send(exchange, 200, "text/event-stream;charset=UTF-8", sse.toString());
                return;
            }
            ObjectNode response = MAPPER.createObjectNode();
            response.put("id", "chatcmpl-" + UUID.randomUUID());
            response.put("object", "chat.completion");
            response.put("model", request.path("model").asText());
            ObjectNode choice = response.putArray("choices").addObject();
            choice.put("index", 0);
            choice.set("message", message);
            choice.put("finish_reason", message.has("tool_calls") ? "tool_calls" : "stop");
            send(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsString(response));
        } catch (Exception e) {
            send(exchange, 400, "application/json", MAPPER.writeValueAsString(MAPPER.createObjectNode().put("error", String.valueOf(e.getMessage()))));
        }
    }

    /** The assistant message: a tool call when the last user message names an offered tool, else an echo. */
    private ObjectNode answer(JsonNode request) throws IOException {
        JsonNode messages = request.path("messages");
        JsonNode last = messages.size() > 0 ? messages.get(messages.size() - 1) : MAPPER.createObjectNode();
        JsonNode content = last.path("content");
        String text = content.isTextual() ? content.asText() : content.isMissingNode() || content.isNull() ? "" : content.toString();
        ObjectNode message = MAPPER.createObjectNode();
        message.put("role", "assistant");
        for (JsonNode m : messages) {
            String system = "system".equals(m.path("role").asText()) ? m.path("content").asText() : "";
            if (system.startsWith(SCHEMA)) {
                ArrayNode queries = MAPPER.createArrayNode();
                for (JsonNode table : MAPPER.readTree(system.substring(SCHEMA.length()).trim())) {
                    queries.addObject().put("sql", "SELECT count(*) AS 个数 FROM " + table.path("表名称").asText() + " WHERE {{spatial}}")
                            .put("tableIds", table.path("表id").asText()).put("isStat", true);
                }
                message.put("content", MAPPER.writeValueAsString(queries));
                return message;
            }
        }
        if ("user".equals(last.path("role").asText())) {
            for (JsonNode tool : request.path("tools")) {
                String name = tool.path("function").path("name").asText();
                int at = name.isEmpty() ? -1 : text.indexOf(name);
                if (at >= 0) {
                    String rest = text.substring(at + name.length());
                    int open = rest.indexOf('{');
                    String arguments = open >= 0 ? MAPPER.readTree(rest.substring(open, rest.lastIndexOf('}') + 1)).toString() : "{}";
                    message.putNull("content");
                    ArrayNode calls = message.putArray("tool_calls");
                    ObjectNode call = calls.addObject();
                    call.put("id", "call_" + UUID.randomUUID());
                    call.put("type", "function");
                    call.putObject("function").put("name", name).put("arguments", arguments);
                    return message;
                }
            }
        }
        message.put("content", text);
        return message;
    }
}
