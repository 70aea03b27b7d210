/*
 * File or folder of a LocalFileStorage; it holds an absolute path under the root and asks the
 * storage for the relative form.
 */
package com.garralin.adf.gis.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 本地文件存储中的文件或文件夹
 */
public class LocalFileset implements IFileset {

    private final LocalFileStorage storage;
    private final Path path;

    LocalFileset(LocalFileStorage storage, Path path) {
        this.storage = storage;
        this.path = path;
    }

    @Override
    public String getFullPath() {
        return storage.relative(path);
    }

    @Override
    public IFileset getParentFile() {
        // Walks up one level at a time until it reaches the root; the parent's existence is not
        // checked.
        return path.equals(storage.getRoot()) ? null : new LocalFileset(storage, path.getParent());
    }

    @Override
    public InputStream openFileStream() {
        try {
            // The caller must close the stream.
            return Files.newInputStream(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
