/*
 * Test helper that reads a system parameter by group key and parameter key, writes a value derived
 * from it, and writes the original back in close. Used in try-with-resources, it restores the
 * value even when the test fails.
 */
package com.garralin.ns.sys;

import java.util.function.UnaryOperator;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试期间改写一个系统参数（参数组 key + 参数 key），关闭时恢复所发布的值
 */
public class SysParamSwap implements AutoCloseable {

    private static final String SELECT = "select p.\"value\" from sys_param p join sys_param_group g on g.id = p.group_id"
            + " where g.\"key\" = ? and p.\"key\" = ?";
    private static final String UPDATE = "update sys_param set \"value\" = ? where \"key\" = ?"
            + " and group_id = (select id from sys_param_group where \"key\" = ?)";

    private final JdbcTemplate jdbcTemplate;
    private final String group;
    private final String key;
    private final String shipped;

    /** value 由所发布的值得出新值 */
    public SysParamSwap(JdbcTemplate jdbcTemplate, String group, String key, UnaryOperator<String> value) {
        this.jdbcTemplate = jdbcTemplate;
        this.group = group;
        this.key = key;
        // queryForObject throws when no row matches, so the group and key must already exist
        // before a swap.
        this.shipped = jdbcTemplate.queryForObject(SELECT, String.class, group, key);
        // The update's arguments are value, key, group, in the order of the placeholders in
        // UPDATE.
        jdbcTemplate.update(UPDATE, value.apply(shipped), key, group);
    }

    @Override
    public void close() {
        // Writes back the value read at construction, undoing every change made in between.
        jdbcTemplate.update(UPDATE, shipped, key, group);
    }
}
