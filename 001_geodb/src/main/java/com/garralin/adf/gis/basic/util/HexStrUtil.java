/*
 * Turns bytes into upper-case hex text, two characters per byte.
 */
package com.garralin.adf.gis.basic.util;

/**
 * 字节与十六进制字符串转换
 */
public class HexStrUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HexStrUtil() {
    }

    public static char[] bytesToHexChars(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign extension: byte -1 (0xFF) gives F and F, and 0x3C
            // gives 3 and C.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return chars;
    }

    public static String bytesToHexStr(byte[] bytes) {
        return new String(bytesToHexChars(bytes));
    }
}
