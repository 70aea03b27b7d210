/*
 * Stand-in for the analysis system's map screenshot service, mounted at /screenshot: a form POST
 * (serviceJson, boxWkt, width, height, drawJson) answers a PNG drawn with java.awt showing the service and extent.
 */
package com.garralin.stubs.screenshot;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

public class ScreenshotHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = Http.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String service = form.get("serviceJson");
        if (service == null || !service.startsWith("[")) {
            Http.send(ex, 400, null, "serviceJson is required");
            return;
        }
        int width = Integer.parseInt(form.getOrDefault("width", "500")), height = Integer.parseInt(form.getOrDefault("height", "500"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(service.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.decode(form.getOrDefault("color", "#FF0000")));
        g.drawRect(2, 2, width - 5, height - 5);
        g.setColor(Color.WHITE);
        int y = 20;
        for (String line : new String[]{service, String.valueOf(form.get("boxWkt"))}) {
            for (int i = 0; i < line.length(); i += 60, y += 16) {
                g.drawString(line.substring(i, Math.min(line.length(), i + 60)), 8, y);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Http.send(ex, 200, "image/png", png.toByteArray());
    }
}
