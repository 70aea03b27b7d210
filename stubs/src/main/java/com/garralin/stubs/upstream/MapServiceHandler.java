/*
 * Stand-in for an upstream map service that the proxy forwards to: answers GetCapabilities with a
 * capabilities document for the requested layer, a tile request (.../tile/z/y/x or TileMatrix/TileRow/TileCol)
 * with a PNG drawn from z/x/y, and anything else with a JSON echo of method, path, query and body.
 */
package com.garralin.stubs.upstream;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.garralin.stubs.Http.send;

public class MapServiceHandler implements HttpHandler {

    private static final Pattern TILE_PATH = Pattern.compile("/tile/(\\d+)/(\\d+)/(\\d+)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        Http.form(exchange.getRequestURI().getRawQuery()).forEach((key, value) -> query.put(key.toLowerCase(), value));
        try {
            if ("getcapabilities".equalsIgnoreCase(query.get("request"))) {
                send(exchange, 200, "text/xml;charset=UTF-8", capabilities(path));
                return;
            }
            int[] zyx = tile(path, query);
            if (zyx != null) {
                send(exchange, 200, "image/png", png(zyx[0], zyx[1], zyx[2]));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"path\":\"" + escape(path)
                    + "\",\"query\":\"" + escape(exchange.getRequestURI().getRawQuery()) + "\",\"body\":\""
                    + escape(new String(body, StandardCharsets.UTF_8)) + "\"}";
            send(exchange, 200, "application/json;charset=UTF-8", json);
        } finally {
            exchange.close();
        }
    }

    private static int[] tile(String path, Map<String, String> query) {
        Matcher m = TILE_PATH.matcher(path);
        if (m.find()) {
            return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
        }
        String z = query.get("tilematrix");
        String y = query.get("tilerow");
        String x = query.get("tilecol");
        if (z != null && y != null && x != null) {
            String level = z.contains(":") ? z.substring(z.lastIndexOf(':') + 1) : z;
            return new int[]{Integer.parseInt(level), Integer.parseInt(y), Integer.parseInt(x)};
        }
        return null;
    }

    private static byte[] png(int z, int y, int x) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((x * 40) % 256, (y * 40) % 256, (z * 20) % 256));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.WHITE);
        g.drawString(z + "/" + y + "/" + x, 100, 128);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String capabilities(String path) {
        String[] parts = path.split("/");
        String layer = "layer";
        for (int i = 0; i < parts.length; i++) {
            if (("MapServer".equals(parts[i]) || "WMTS".equalsIgnoreCase(parts[i])) && i > 0) {
                layer = parts[i - 1];
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" version=\"1.0.0\">"
                + "<Contents><Layer><Identifier>" + escape(layer) + "</Identifier><Format>image/png</Format>"
                + "<ResourceURL format=\"image/png\" resourceType=\"tile\" template=\"" + escape(path)
                + "/tile/{TileMatrix}/{TileRow}/{TileCol}\"/></Layer></Contents></Capabilities>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "&lt;");
    }
}
