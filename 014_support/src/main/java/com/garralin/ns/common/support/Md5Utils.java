/*
 * Hex-encodes MD5 digests of text encoded in the given charset; %02x pads each byte to two
 * lowercase digits, giving 32 characters.
 */
package com.garralin.ns.common.support;

import java.security.MessageDigest;

/**
 * MD5 摘要（十六进制小写）
 */
public class Md5Utils {

    public static String getMD5Str(String str, String charset) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(charset));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 16位MD5：32位结果的第9到24位
     */
    public static String getMD5Str16(String str, String charset) throws Exception {
        // A 32-character input always has this range, so substring cannot go out of bounds.
        return getMD5Str(str, charset).substring(8, 24);
    }
}
