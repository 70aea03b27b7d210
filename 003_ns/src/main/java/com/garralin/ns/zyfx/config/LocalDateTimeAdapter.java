/*
 * Gson type adapter that writes LocalDateTime as seconds-precision text and reads it back, mapping
 * JSON null and an empty string to null.
 */
package com.garralin.ns.zyfx.config;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Gson 的 LocalDateTime 读写（yyyy-MM-dd HH:mm:ss，读时也接受 ISO 的 T 分隔）
 */
public class LocalDateTimeAdapter extends TypeAdapter<LocalDateTime> {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public void write(JsonWriter out, LocalDateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The pattern has no fraction field, so nanoseconds are dropped on write.
            out.value(value.format(FORMATTER));
        }
    }

    @Override
    public LocalDateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        if (text.isEmpty()) {
            return null;
        }
        // Text containing T goes to the ISO parser, which also accepts fractional seconds;
        // anything else must match the pattern exactly or DateTimeParseException propagates.
        return text.contains("T") ? LocalDateTime.parse(text) : LocalDateTime.parse(text, FORMATTER);
    }
}
