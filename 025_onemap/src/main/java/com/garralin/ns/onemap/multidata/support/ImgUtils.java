/*
 * Converts between image bytes and Base64 text, with a loose check that tells Base64 image text
 * from other strings.
 */
package com.garralin.ns.onemap.multidata.support;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 图片与 Base64 文本的互转
 */
public class ImgUtils {

    /**
     * Optional data:image prefix, then Base64 characters with line breaks allowed and up to two
     * padding signs.
     */
    private static final Pattern BASE64 = Pattern.compile("^(data:image/\\w+;base64,)?[A-Za-z0-9+/\\r\\n]+={0,2}$");

    public static String inputStream2ImgStr(InputStream in) throws IOException {
        // Reads the whole stream into memory and leaves closing it to the caller.
        return Base64.getEncoder().encodeToString(in.readAllBytes());
    }

    /** 是 Base64 图片文本（可带 data:image 前缀）而不是文件路径 */
    public static boolean isBase64Encode(String str) {
        // Length is measured after the first comma, or over the whole string when there is none
        // (indexOf gives -1): "data:image/png;base64,AAAA" measures 4 and passes.
        return str != null && str.substring(str.indexOf(',') + 1).length() % 4 == 0 && BASE64.matcher(str).matches();
    }

    public static BufferedImage base64ToImage(String base64) {
        // Drops everything up to the first comma; the MIME decoder then skips the line breaks the
        // pattern allows.
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            // ImageIO.read returns null for bytes it cannot decode, while malformed Base64 throws
            // IllegalArgumentException from the decoder.
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
