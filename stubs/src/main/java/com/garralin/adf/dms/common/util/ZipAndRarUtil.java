// Stand-in for the maker's class ZipAndRarUtil.
package com.garralin.adf.dms.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipAndRarUtil {

    /** Zips a file or folder; keepDirStructure keeps the folder paths inside the zip. */
    public static void toZip(String srcPath, String zipPath, boolean keepDirStructure) throws IOException {
        Path src = Paths.get(srcPath);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(Paths.get(zipPath)));
             Stream<Path> walk = Files.walk(src)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                String name = keepDirStructure && Files.isDirectory(src) ? src.relativize(p).toString() : p.getFileName().toString();
                zos.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
                Files.copy(p, zos);
                zos.closeEntry();
            }
        }
    }

    public static void unZipFiles(File zipFile, String destDir) throws IOException {
        Path dest = Paths.get(destDir).toAbsolutePath().normalize();
        Files.createDirectories(dest);
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry); OutputStream out = Files.newOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        }
    }
}
