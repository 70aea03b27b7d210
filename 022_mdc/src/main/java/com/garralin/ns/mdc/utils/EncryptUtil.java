/*
 * Signs a url string with HMAC-SHA256 keyed by the secret, so any change in the string, even in
 * parameter order, changes the sign.
 */
package com.garralin.ns.mdc.utils;

import cn.hutool.crypto.SecureUtil;

/**
 * 接口签名：以应用密钥对请求url（不含sign参数）做 HmacSHA256，结果为小写十六进制。
 */
public class EncryptUtil {

    public static String buildSign(String url, String secret) {
        return SecureUtil.hmacSha256(secret).digestHex(url);
    }
}
