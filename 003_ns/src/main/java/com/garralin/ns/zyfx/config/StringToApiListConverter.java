/*
 * Converts a JSON array string into a list of ZyfxServicesetApi objects for Spring type
 * conversion, using one shared Gson instance. That instance reads LocalDateTime fields through
 * LocalDateTimeAdapter, and the TypeToken keeps the element type, so Gson builds ZyfxServicesetApi
 * objects rather than generic maps.
 */
package com.garralin.ns.zyfx.config;

import com.garralin.ns.zyfx.domain.ZyfxServicesetApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * JSON转换器
 */
@Component
public class StringToApiListConverter implements Converter<String, List<ZyfxServicesetApi>> {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
            .create();

    private static final Type LIST_TYPE =
            new TypeToken<List<ZyfxServicesetApi>>() {}.getType();

    @Override
    public List<ZyfxServicesetApi> convert(String source) {
        // Null or empty input returns null, not an empty list, so callers must handle null.
        if (source == null || source.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(source, LIST_TYPE);
        } catch (Exception e) {
            // Any Gson failure, such as malformed JSON, becomes an IllegalArgumentException that
            // keeps only the original message.
            throw new IllegalArgumentException("JSON转换失败: " + e.getMessage());
        }
    }
}
