/*
 * Sends GET and JSON POST requests to the disaster monitoring platform through one shared
 * RestTemplate and returns the raw response bodies as strings. Both request methods build their
 * URI in toUri, which treats a path starting with "http" as a complete address. Any other path is
 * appended to the configured base URL.
 */
package com.garralin.ns.sx.biz.dzzh.config;

import com.alibaba.fastjson.JSON;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.net.URI;
import java.util.Map;

/**
 * 地灾监测平台接口：相对路径拼在 url 之后，完整地址原样请求
 */
@Component
public class DisasterDZZHConfig {

    @Value("${sx.disaster.url:http://localhost:18090/dzzh}")
    public String url;

    private final RestTemplate restTemplate = new RestTemplate();

    private URI toUri(String path, Map<String, ?> params) {
        // Any path that begins with "http", including https, is used as is; "/warn/page" instead
        // becomes url + "/warn/page".
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(path.startsWith("http") ? path : url + path);
        if (params != null) {
            // Each entry is added with queryParam; a null map adds nothing, and postJson relies on
            // that.
            params.forEach((k, v) -> builder.queryParam(k, v));
        }
        // encode() percent-encodes the assembled parts, so values such as Chinese text need no
        // escaping beforehand.
        return builder.build().encode().toUri();
    }

    public String getJson(String path, Map<String, ?> params) {
        return restTemplate.getForObject(toUri(path, params), String.class);
    }

    public String postJson(String path, Object param) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is serialized to a string with fastjson and sent with a JSON content type; the
        // default RestTemplate error handler turns 4xx and 5xx replies into exceptions.
        return restTemplate.postForObject(toUri(path, null), new HttpEntity<>(JSON.toJSONString(param), headers), String.class);
    }
}
