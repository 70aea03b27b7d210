package com.garralin.ns.smart.znts.util;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the token the cloud-query platform reads from the "token" header: id, issuer = appKey,
 * issued at the given time (ms), HMAC-SHA256 with the application secret.
 */
public class JwtUtils {

    public static String createJWT(String id, String appKey, String secret, long time) {
        return Jwts.builder()
                .setId(id)
                .setIssuer(appKey)
                .setIssuedAt(new Date(time))
                .signWith(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), SignatureAlgorithm.HS256.getJcaName()), SignatureAlgorithm.HS256)
                .compact();
    }
}
