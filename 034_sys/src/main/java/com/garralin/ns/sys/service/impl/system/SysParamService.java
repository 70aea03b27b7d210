package com.garralin.ns.sys.service.impl.system;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Reads system parameter values (table sys_param) by key.
 */
@Service
public class SysParamService {

    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * The value of the key, or null.
     */
    public String querySysParamValueByKey(String key) {
        List<String> values = jdbcTemplate.queryForList("select \"value\" from sys_param where \"key\" = ? order by id", String.class, key);
        return values.isEmpty() ? null : values.get(0);
    }
}
