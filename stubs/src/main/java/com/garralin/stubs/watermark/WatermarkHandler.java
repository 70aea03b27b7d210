/*
 * Stand-in for the GeoMark watermark service (agent info and open-api tasks): an embed task writes a
 * watermark record (.watermark.json) into the output (or input) folder, a detect task reads the records
 * found under its folder; tasks are kept in memory and answered by id.
 */
package com.garralin.stubs.watermark;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WatermarkHandler implements HttpHandler {

    private static final String MARK = ".watermark.json";
    private static final ObjectMapper JSON = new ObjectMapper();
    private final Map<String, Map<String, Object>> tasks = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Http.form(exchange.getRequestURI().getRawQuery());
        Object data;
        try {
            if (path.endsWith("/api/v1/gm/agentInfo/get")) {
                data = Map.of("agentId", "agent-" + Integer.toHexString(exchange.getLocalAddress().getPort()));
            } else if (path.endsWith("/task/watermark/addEmbedTask")) {
                data = Map.of("taskId", embed(body(exchange)));
            } else if (path.endsWith("/task/watermark/addDetectTask")) {
                data = Map.of("taskId", detect(body(exchange)));
            } else if (path.endsWith("/task/getTask")) {
                Map<String, Object> task = task(query.get("id"));
                Map<String, Object> detail = new LinkedHashMap<>(task);
                detail.remove("rows");
                data = detail;
            } else if (path.endsWith("/task/getResult")) {
                List<?> rows = (List<?>) task(query.get("id")).get("rows");
                int num = Math.max(1, Integer.parseInt(query.getOrDefault("pageNum", "1")));
                int size = Math.max(1, Integer.parseInt(query.getOrDefault("pageSize", "10")));
                data = Map.of("total", rows.size(),
                        "rows", rows.stream().skip((long) (num - 1) * size).limit(size).collect(Collectors.toList()));
            } else {
                Http.json(exchange, 404, Map.of("code", 404, "msg", "no such path: " + path));
                return;
            }
            Http.json(exchange, 200, Map.of("code", 0, "msg", "success", "data", data));
        } catch (Exception e) {
            Http.json(exchange, 200, Map.of("code", 1, "msg", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private String embed(Map<String, Object> p) throws IOException {
        Path in = Paths.get(String.valueOf(p.get("inPath")));
        Object out = p.get("outPath");
        Map<String, Object> task = newTask("embed");
        if (!Files.exists(in)) {
            task.put("status", "FAIL");
            task.put("message", "输入路径不存在: " + in);
            return (String) task.get("id");
        }
        Path target = out == null ? in : Paths.get(out.toString());
        if (out != null && Boolean.TRUE.equals(p.get("isCopyData"))) {
            copy(in, target);
        }
        Path dir = Files.isDirectory(target) ? target : target.getParent();
        Files.createDirectories(dir);
        Map<String, Object> mark = new LinkedHashMap<>();
        for (String k : new String[]{"userInfor", "code", "distributor", "distributionOperator", "remark"}) {
            if (p.get(k) != null) {
                mark.put(k, p.get(k));
            }
        }
        mark.put("taskId", task.get("id"));
        JSON.writeValue(dir.resolve(MARK).toFile(), mark);
        List<Object> rows = new ArrayList<>();
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).filter(f -> !f.getFileName().toString().equals(MARK))
                    .forEach(f -> rows.add(Map.of("path", f.toString(), "userInfor", String.valueOf(mark.get("userInfor")))));
        }
        task.put("rows", rows);
        task.put("status", "SUCCESS");
        return (String) task.get("id");
    }

    private String detect(Map<String, Object> p) throws IOException {
        Path in = Paths.get(String.valueOf(p.get("inPath")));
        Map<String, Object> task = newTask("detect");
        List<Object> rows = new ArrayList<>();
        if (Files.exists(in)) {
            try (Stream<Path> files = Files.walk(in)) {
                for (Path f : files.filter(x -> x.getFileName().toString().equals(MARK)).collect(Collectors.toList())) {
                    Map<?, ?> mark = JSON.readValue(f.toFile(), Map.class);
                    Map<String, Object> row = new LinkedHashMap<>();
                    mark.forEach((k, v) -> row.put(String.valueOf(k), v));
                    row.put("path", f.getParent().toString());
                    rows.add(row);
                }
            }
            task.put("status", "SUCCESS");
        } else {
            task.put("status", "FAIL");
            task.put("message", "输入路径不存在: " + in);
        }
        task.put("rows", rows);
        return (String) task.get("id");
    }

    private Map<String, Object> newTask(String type) {
        Map<String, Object> task = new ConcurrentHashMap<>();
        String id = UUID.randomUUID().toString().replace("-", "");
        task.put("id", id);
        task.put("type", type);
        task.put("status", "RUNNING");
        task.put("rows", new ArrayList<>());
        tasks.put(id, task);
        return task;
    }

    private Map<String, Object> task(String id) {
        Map<String, Object> task = id == null ? null : tasks.get(id);
        if (task == null) {
            throw new IllegalArgumentException("任务不存在: " + id);
        }
        return task;
    }

    private static void copy(Path from, Path to) throws IOException {
        if (Files.isRegularFile(from)) {
            Files.createDirectories(to);
            Files.copy(from, to.resolve(from.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        return JSON.readValue(exchange.getRequestBody(), Map.class);
    }
}
