/*
 * Helpers for raw JDBC work: a table-existence check and a builder for batched IN filters written
 * as literal SQL text.
 */
package com.garralin.ns.common.support;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据库工具
 */
public class DbUtil {

    /**
     * 表是否存在（当前库的元数据）
     */
    public static boolean isTableExist(JdbcTemplate jdbcTemplate, String tableName) {
        // The name is compared case-insensitively across all rows of information_schema.tables.
        Integer count = jdbcTemplate.queryForObject(
                "select count(*) from information_schema.tables where lower(table_name) = lower(?)", Integer.class, tableName);
        return count != null && count > 0;
    }

    /**
     * 按批大小拼接 IN 条件：field in ('a','b') or field in (...)
     */
    public static String getFilterByList(List<String> values, int batchSize, String field) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < values.size(); i += batchSize) {
            List<String> batch = new ArrayList<>();
            for (String value : values.subList(i, Math.min(i + batchSize, values.size()))) {
                // Single quotes are doubled, so O'Brien becomes 'O''Brien'.
                batch.add("'" + value.replace("'", "''") + "'");
            }
            parts.add(field + " in (" + String.join(",", batch) + ")");
        }
        // Values a, b, c with batchSize 2 give (f in ('a','b') or f in ('c')); an empty list gives
        // 1=2, which matches no rows.
        return parts.isEmpty() ? "1=2" : "(" + String.join(" or ", parts) + ")";
    }
}
