/*
 * Encrypts UTF-8 text with AES in ECB mode and returns Base64. The UTF-8 bytes of the key must be
 * 16, 24 or 32 long, otherwise cipher.init throws.
 */
package com.garralin.ns.common.support;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加密，结果为Base64
 */
public class AESECB {

    public static String encrypt(String key, String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }
}
