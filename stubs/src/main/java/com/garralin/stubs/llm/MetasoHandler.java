/*
 * Stand-in for the Metaso knowledge search: POST …/api/open/search/v2 {question, searchTopicId} answers as SSE with one
 * "set-reference" event (a file of the topic), "append-text" chunks echoing the question, then [DONE]; any GET is a
 * small PDF naming the requested path. A request without a bearer token is refused with 401.
 */
package com.garralin.stubs.llm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import static com.garralin.stubs.Http.send;

public class MetasoHandler implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.trim().equals("Bearer") || auth.endsWith("null")) {
            send(exchange, 401, "application/json", "{\"errCode\":401,\"errMsg\":\"invalid token\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "application/pdf", "%PDF-1.4\n% " + path + "\n%%EOF\n");
            return;
        }
        if (!path.endsWith("/api/open/search/v2")) {
            send(exchange, 404, "application/json", "{\"errCode\":404}");
            return;
        }
        JsonNode body = MAPPER.readTree(exchange.getRequestBody());
        String question = body.path("question").asText("");
        String topic = body.path("searchTopicId").asText("");
        StringBuilder sse = new StringBuilder();
        ObjectNode ref = MAPPER.createObjectNode().put("type", "set-reference");
        ref.putArray("list").addObject().put("title", topic + ".pdf").put("link", "/file/" + topic + ".pdf");
        sse.append("data:").append(MAPPER.writeValueAsString(ref)).append("\n\n");
        for (int i = 0; i < question.length(); i += 8) {
            ObjectNode text = MAPPER.createObjectNode().put("type", "append-text").put("text", question.substring(i, Math.min(question.length(), i + 8)));
            sse.append("data:").append(MAPPER.writeValueAsString(text)).append("\n\n");
        }
        sse.append("data:[DONE]\n\n");
        send(exchange, 200, "text/event-stream;charset=UTF-8", sse.toString());
    }
}
