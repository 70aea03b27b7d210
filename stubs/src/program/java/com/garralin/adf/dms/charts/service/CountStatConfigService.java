// Stand-in for the maker's class CountStatConfigService: statistic indicators read from table ch_stat_indicator.
package com.garralin.adf.dms.charts.service;

import com.garralin.adf.dms.charts.dto.IndicatorFieldDTO;
import com.garralin.adf.dms.charts.dto.StatIndicatorDTO;
import com.garralin.adf.dms.common.dto.FieldDTO;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class CountStatConfigService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The indicator's dataset, time field, group fields and statistic fields (comma-separated names in the table). */
    public StatIndicatorDTO getIndicatorDetail(String indexId) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select dataset_id, time_field, group_fields, indicator_fields from ch_stat_indicator where id = ?", indexId);
        if (rows.isEmpty()) {
            throw new RuntimeException("指标不存在:" + indexId);
        }
        Map<String, Object> row = rows.get(0);
        StatIndicatorDTO dto = new StatIndicatorDTO();
        dto.setDatasetId((String) row.get("dataset_id"));
        dto.setTimeField((String) row.get("time_field"));
        List<FieldDTO> groupFields = new ArrayList<>();
        for (String name : names(row.get("group_fields"))) {
            FieldDTO field = new FieldDTO();
            field.setName(name);
            groupFields.add(field);
        }
        dto.setGroupFields(groupFields);
        List<IndicatorFieldDTO> indicatorFields = new ArrayList<>();
        for (String name : names(row.get("indicator_fields"))) {
            IndicatorFieldDTO field = new IndicatorFieldDTO();
            field.setName(name);
            indicatorFields.add(field);
        }
        dto.setIndicatorFields(indicatorFields);
        return dto;
    }

    private static List<String> names(Object value) {
        List<String> names = new ArrayList<>();
        if (value != null) {
            for (String name : value.toString().split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }
}
