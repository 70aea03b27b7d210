/*
 * File storage rooted at a local folder. Every path is resolved against that root and kept inside
 * it, and files come back as LocalFileset objects.
 */
package com.garralin.adf.gis.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 本地文件夹上的文件存储
 */
public class LocalFileStorage implements IFileStorage {

    private final Path root;

    public LocalFileStorage(String rootPath) {
        this.root = Paths.get(rootPath).toAbsolutePath().normalize();
    }

    @Override
    public String getSeparator() {
        return "/";
    }

    Path resolve(String path) {
        Path p = Paths.get(path == null ? "" : path);
        // An absolute path is used as given; a relative one loses its leading slashes and hangs
        // off the root. With root /data, both ../etc and /data2 are rejected after normalizing.
        Path full = (p.isAbsolute() ? p : root.resolve((path == null ? "" : path).replaceFirst("^[/\\\\]+", ""))).normalize();
        if (!full.startsWith(root)) {
            throw new IllegalArgumentException("路径不在文件存储内:" + path);
        }
        return full;
    }

    @Override
    public IFileset getFile(String path) {
        Path full = resolve(path);
        return Files.exists(full) ? new LocalFileset(this, full) : null;
    }

    @Override
    public void upload(InputStream inputStream, String path, boolean overwrite) {
        Path target = resolve(path);
        try {
            // Missing folders are created. Without overwrite, an existing file makes the copy fail
            // as UncheckedIOException, and the stream stays open for the caller to close.
            Files.createDirectories(target.getParent());
            if (overwrite) {
                Files.copy(inputStream, target, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(inputStream, target);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
    }

    String relative(Path path) {
        // With root /data, the path /data/a/b.txt gives a/b.txt, and the root itself gives an
        // empty string.
        return root.relativize(path).toString().replace(path.getFileSystem().getSeparator(), getSeparator());
    }

    Path getRoot() {
        return root;
    }
}
