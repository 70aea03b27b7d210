// Stand-in for the maker's class DownloadUtil.
package com.garralin.adf.dms.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadUtil {

    /** Packs the files into dir/zipName and returns the zip. */
    public static File downloadZipFile(List<File> files, String dir, String zipName) {
        File zip = new File(dir, zipName);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (File file : files) {
                zos.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zos);
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return zip;
    }
}
