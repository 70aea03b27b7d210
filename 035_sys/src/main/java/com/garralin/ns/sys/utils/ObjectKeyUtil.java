/*
 * Static helpers for object storage. One builds a date-prefixed, time-stamped object key, and the
 * others map a content type to a dotted suffix and a suffix back to a content type.
 */
package com.garralin.ns.sys.utils;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对象存储的对象名与文件类型
 */
public class ObjectKeyUtil {

    /**
     * 按日期分目录，文件名前加时间戳避免重名
     */
    public static String formatObjectName(String fileName) {
        // "a.png" becomes yyyyMMdd/<current millis>_a.png. Two calls made with the same name in
        // the same millisecond give the same key.
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + System.currentTimeMillis() + "_" + fileName;
    }

    /**
     * 由 contentType 得到带点的后缀，未知时为空串
     */
    public static String getFileSuffixByContentType(String contentType) {
        if (contentType == null) {
            return "";
        }
        // Parameters after ';' are dropped and case is ignored, so "IMAGE/PNG; charset=x" gives
        // ".png".
        switch (contentType.split(";")[0].trim().toLowerCase()) {
            case "image/png": return ".png";
            case "image/jpeg": return ".jpg";
            case "image/gif": return ".gif";
            case "image/bmp": return ".bmp";
            case "application/pdf": return ".pdf";
            case "application/json": return ".json";
            case "application/zip": return ".zip";
            case "text/plain": return ".txt";
            default: return "";
        }
    }

    /**
     * 由文件类型（后缀，可带点）得到 contentType
     */
    public static String getContentTypeByFileType(String fileType) {
        // Strips one leading dot, so ".pdf" and "pdf" both become "f.pdf" for the JDK's name-based
        // guess. A type the JDK does not recognise falls back to application/octet-stream.
        String type = fileType == null ? "" : fileType.replaceFirst("^\\.", "");
        String contentType = URLConnection.guessContentTypeFromName("f." + type);
        return contentType == null ? "application/octet-stream" : contentType;
    }
}
