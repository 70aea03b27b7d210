/*
 * Stand-in launcher: one local HTTP server for the outside HTTP services this project calls and that
 * can't be had here. Each service is one handler class in this folder tree, mounted under its own path.
 * Start: java -cp stubs/target/stubs-1.0.0.jar com.garralin.stubs.StubServers [port]   (default 18090)
 */
package com.garralin.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServers {

    private StubServers() {
    }

    /** Context path of each stand-in service and its handler. */
    static Map<String, HttpHandler> handlers() {
        Map<String, HttpHandler> map = new LinkedHashMap<>();
        map.put("/user", new com.garralin.stubs.user.UserServiceStub());
        map.put("/llm", new com.garralin.stubs.llm.LlmHandler());
        map.put("/anythingllm", new com.garralin.stubs.llm.AnythingLlmHandler());
        map.put("/metaso", new com.garralin.stubs.llm.MetasoHandler());
        map.put("/cloudquery", new com.garralin.stubs.cloudquery.CloudQueryHandler());
        map.put("/upstream", new com.garralin.stubs.upstream.MapServiceHandler());
        map.put("/geoserver3", new com.garralin.stubs.geoserver3.Geoserver3Handler());
        map.put("/cloudreve", new com.garralin.stubs.cloudreve.CloudreveHandler());
        map.put("/echat", new com.garralin.stubs.echat.EchatHandler());
        map.put("/camera", new com.garralin.stubs.camera.CameraGatewayHandler());
        map.put("/dzzh", new com.garralin.stubs.dzzh.DisasterPlatformHandler());
        map.put("/uis", new com.garralin.stubs.uis.UisHandler());
        map.put("/aws", new com.garralin.stubs.aws.AwsHandler());
        map.put("/geomark", new com.garralin.stubs.watermark.WatermarkHandler());
        map.put("/highgis-maintence", new com.garralin.stubs.highgis.DataServiceHandler());
        map.put("/towervideo", new com.garralin.stubs.towervideo.TowerVideoHandler());
        map.put("/proofquery", new com.garralin.stubs.proofquery.ProofQueryHandler());
        map.put("/cgzhpt", new com.garralin.stubs.cgzhpt.CgzhptHandler());
        map.put("/screenshot", new com.garralin.stubs.screenshot.ScreenshotHandler());
        map.put("/portal", new com.garralin.stubs.portal.PortalHandler());
        map.put("/document", new com.garralin.stubs.document.DocumentConverterHandler());
        map.put("/hnjz", new com.garralin.stubs.hnjz.EvidencePlatformHandler());
        map.put("/offset", new com.garralin.stubs.offset.CoordinateOffsetHandler());
        map.put("/weather", new com.garralin.stubs.weather.WeatherHandler());
        map.put("/poi", new com.garralin.stubs.poi.PoiHandler());
        map.put("/static", new com.garralin.stubs.files.StaticFileHandler());
        map.put("/dms", new com.garralin.stubs.filestorage.FileStorageHandler());
        return map;
    }

    /** The entries "key=field,field,...;..." of a stand-in's system property (fallback when unset), each with n fields ("" where missing). */
    public static Map<String, String[]> entries(String property, String fallback, int n) {
        Map<String, String[]> found = new LinkedHashMap<>();
        for (String entry : System.getProperty(property, fallback).split(";")) {
            String[] kv = entry.split("=", 2);
            if (kv.length == 2) {
                String[] fields = Arrays.copyOf(kv[1].split(",", n), n);
                Arrays.setAll(fields, i -> fields[i] == null ? "" : fields[i].trim());
                found.put(kv[0].trim(), fields);
            }
        }
        return found;
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handlers().forEach(server::createContext);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        com.garralin.stubs.asr.ParaformerServer.start(port + 100);
        System.out.println("stand-ins listening on 127.0.0.1:" + port + " " + handlers().keySet() + ", asr websocket on " + (port + 100));
    }
}
