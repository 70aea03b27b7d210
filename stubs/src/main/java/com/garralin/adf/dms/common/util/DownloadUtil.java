// Stand-in for the maker's class DownloadUtil.
package com.garralin.adf.dms.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.servlet.http.HttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DownloadUtil {

    /** Packs the files (a folder with the files under it) into dir/zipName, sends the zip to the current request's response and returns it. */
    public static File downloadZipFile(List<File> files, String dir, String zipName) {
        File zip = new File(dir, zipName);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (File file : files) {
                Path base = file.getAbsoluteFile().toPath().getParent();
                List<Path> paths;
                try (Stream<Path> walk = Files.walk(file.getAbsoluteFile().toPath())) {
                    paths = walk.filter(Files::isRegularFile).collect(Collectors.toList());
                }
                for (Path path : paths) {
                    zos.putNextEntry(new ZipEntry(base.relativize(path).toString().replace(File.separatorChar, '/')));
                    Files.copy(path, zos);
                    zos.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletResponse response = attributes == null ? null : attributes.getResponse();
        if (response != null) {
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(zipName, StandardCharsets.UTF_8));
            try {
                Files.copy(zip.toPath(), response.getOutputStream());
                response.flushBuffer();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return zip;
    }
}
