/*
 * Stand-in for the video gateway that 033_biz calls: ".../api/v1/control/ptz" accepts a PTZ command for a serial,
 * ".../api/v1/stream/start" returns play URLs built from serial and channel; a serial starting "offline" is offline.
 */
package com.garralin.stubs.camera;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CameraGatewayHandler implements HttpHandler {

    private static final List<String> COMMANDS = Arrays.asList("left", "right", "up", "down", "upleft", "upright",
            "downleft", "downright", "zoomin", "zoomout", "stop");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.form(exchange.getRequestURI().getRawQuery());
        String serial = q.get("serial");
        String channel = q.getOrDefault("channel", "1");
        Map<String, Object> body = new LinkedHashMap<>();
        int status = 200;
        if (serial == null || serial.isEmpty()) {
            status = 400;
            body.put("error", "serial not found");
        } else if (serial.startsWith("offline")) {
            status = 400;
            body.put("error", "device " + serial + " offline");
        } else if (exchange.getRequestURI().getPath().endsWith("/control/ptz")) {
            if (!COMMANDS.contains(q.get("command"))) {
                status = 400;
                body.put("error", "invalid command " + q.get("command"));
            } else {
                body.put("serial", serial);
                body.put("command", q.get("command"));
                body.put("speed", Integer.parseInt(q.getOrDefault("speed", "129")));
            }
        } else {
            String stream = serial + "_" + channel;
            body.put("StreamID", stream);
            body.put("DeviceID", serial);
            body.put("ChannelID", channel);
            body.put("FLV", "http://localhost:18090/camera/flv/" + stream + ".flv");
            body.put("HLS", "http://localhost:18090/camera/hls/" + stream + "/live.m3u8");
            body.put("RTSP", "rtsp://localhost:18554/" + stream);
            body.put("Transport", q.getOrDefault("transport", "UDP"));
        }
        Http.json(exchange, status, body);
    }
}
