/*
 * Stand-in for the data service's file-store download, mounted at /dms: GET /dms/datasource/filestorage/download
 * ?dsKey=&filePath= (values URL-encoded, as a client sends them) answers the file at filePath under the folder of the
 * store dsKey (-Dstubs.filestorage.stores=key=folder;..., default ydsphlpd=/tmp/ns/ydsphlpd); a path that goes on past
 * a zip file, "<zip>/<layer>", answers a zip of the zip's entries of that layer (the files named <layer>.*).
 */
package com.garralin.stubs.filestorage;

import com.garralin.stubs.Http;
import com.garralin.stubs.StubServers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileStorageHandler implements HttpHandler {

    private static final String STORES = "stubs.filestorage.stores";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
        String[] store = StubServers.entries(STORES, "ydsphlpd=/tmp/ns/ydsphlpd", 1).get(q.get("dsKey"));
        if (!ex.getRequestURI().getPath().endsWith("/datasource/filestorage/download") || store == null || q.get("filePath") == null) {
            Http.send(ex, 404, "text/plain;charset=UTF-8", "no such store or route: " + ex.getRequestURI());
            return;
        }
        Path root = Paths.get(store[0]).toAbsolutePath().normalize();
        Path file = root;
        String rest = q.get("filePath").replaceFirst("^/+", "");
        // the leading segments name folders down to the file; what is left after it names a layer inside it
        while (!rest.isEmpty() && !Files.isRegularFile(file)) {
            String[] split = rest.split("/", 2);
            file = file.resolve(split[0]).normalize();
            rest = split.length > 1 ? split[1] : "";
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            Http.send(ex, 404, "text/plain;charset=UTF-8", "file not found: " + q.get("filePath"));
            return;
        }
        byte[] body = rest.isEmpty() ? Files.readAllBytes(file) : layer(file, rest);
        Http.send(ex, body == null ? 404 : 200, "application/octet-stream", body == null ? ("no layer " + rest).getBytes() : body);
    }

    /** The entries of the zip whose file name, without its extension, is the layer's name, in a zip of their own; null when none is. */
    private static byte[] layer(Path zip, String layer) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream entries = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e = entries.getNextEntry(); e != null; e = entries.getNextEntry()) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (name.contains(".") && name.substring(0, name.lastIndexOf('.')).equals(layer)) {
                    files.put(name, entries.readAllBytes());
                }
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
            }
        }
        return bytes.toByteArray();
    }
}
