/*
 * Counts tb_data_relationship rows that match all five columns exactly, using one SQL count.
 */
package com.garralin.ns.relationship.service.impl;

import com.garralin.ns.relationship.service.DataRelationshipService;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 数据关系（表 tb_data_relationship）
 */
@Service
public class DataRelationshipServiceImpl implements DataRelationshipService {

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Override
    public long countDataRelationship(String startDataId, String startField, String relationName, String endDataId, String endField) {
        // count(*) always returns a single row, so the Long is never null and 0 means no match. A
        // null argument compares as unknown in SQL and therefore matches no row.
        return jdbcTemplate.queryForObject("select count(*) from tb_data_relationship where f_startdataid = ? and f_startfield = ?"
                + " and f_relationname = ? and f_enddataid = ? and f_endfield = ?", Long.class,
                startDataId, startField, relationName, endDataId, endField);
    }
}
