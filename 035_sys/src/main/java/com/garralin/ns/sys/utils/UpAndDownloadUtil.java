/*
 * Static helpers that send content to the browser as an attachment: a local file, a stream relayed
 * from an upstream server along with selected upstream headers, or a directory zipped on the fly.
 * A further helper deletes recursively. dowmloadDirectory builds on the local-file download and
 * removes its temporary zip afterwards.
 */
package com.garralin.ns.sys.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载到浏览器、删除目录
 */
public class UpAndDownloadUtil {

    /**
     * 本地文件作为附件下载
     */
    public static void downloadFile(HttpServletResponse response, String filePath) throws IOException {
        File file = new File(filePath);
        response.reset();
        response.setContentType("application/octet-stream");
        // Spaces are encoded as %20 rather than '+', as in FileUploadUtil.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8.name()).replace("+", "%20"));
        // The length is read from disk before streaming; File.length gives 0 for a missing file.
        response.setContentLengthLong(file.length());
        try (InputStream in = FileUtil.getInputStream(file)) {
            IoUtil.copy(in, response.getOutputStream());
        }
        // The flush runs only after the stream has closed without error; an exception from the
        // copy propagates before it.
        response.flushBuffer();
    }

    /**
     * 转发上游的文件流，带上上游的内容类型、文件名与长度头
     */
    public static void downloadFile(HttpServletResponse response, InputStream inputStream, Map<String, List<String>> headers) {
        response.reset();
        // Only these three headers are copied, matched by name regardless of case. If several
        // upstream keys match one name, the last one seen wins because setHeader replaces the
        // earlier value.
        for (String name : new String[]{"Content-Type", "Content-Disposition", "Content-Length"}) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                    response.setHeader(name, header.getValue().get(0));
                }
            }
        }
        try (InputStream in = inputStream) {
            IoUtil.copy(in, response.getOutputStream());
            response.flushBuffer();
        } catch (IOException e) {
            // The IOException is wrapped so that this overload needs no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 目录打成 zip 下载（zip 在目录旁，下载后删除）
     */
    public static void dowmloadDirectory(HttpServletResponse response, String dirPath) throws IOException {
        // The archive is written as a real file on disk, and the finally block deletes it even
        // when the download fails.
        File zip = ZipUtil.zip(dirPath);
        try {
            downloadFile(response, zip.getPath());
        } finally {
            FileUtil.del(zip);
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteDirectory(File file) {
        // FileUtil.del removes a directory together with its contents and passes its boolean
        // result straight back.
        return FileUtil.del(file);
    }
}
