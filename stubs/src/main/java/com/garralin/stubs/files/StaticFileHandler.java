/*
 * Stand-in for the web server (Nginx) that serves the upload folder's static files, mounted at /static: the public
 * address of the fileResource folder (system parameter fileResource) is /static/fileResource/; a GET answers the file
 * at that path under the folder -Dstubs.static.root (default /tmp/ns/upload, the system parameter uploadFile-dir), 404 else.
 */
package com.garralin.stubs.files;

import com.garralin.stubs.Http;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StaticFileHandler implements HttpHandler {

    private static final String ROOT = "stubs.static.root";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Path root = Paths.get(System.getProperty(ROOT, "/tmp/ns/upload")).toAbsolutePath().normalize();
        Path file = root.resolve(ex.getRequestURI().getPath().replaceFirst("^/static/*", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            Http.send(ex, 404, "text/plain;charset=UTF-8", "not found: " + ex.getRequestURI().getPath());
            return;
        }
        String type = Files.probeContentType(file);
        Http.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }
}
