// Stand-in for the maker's class MetaDataService.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.dto.meta.MetaDataDTO;
import com.garralin.adf.dms.config.dto.meta.MetaDataValueDTO;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Metadata of a catalogue object: rows of dm_meta_data_value (object_type, object_id, field_name, value). */
@Service("dmsMetaDataService")
public class MetaDataService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public MetaDataDTO getMetaDataDetail(int objectType, String objectId) {
        return getMetaDataDetail(objectType, objectId, false);
    }

    public MetaDataDTO getMetaDataDetail(int objectType, String objectId, boolean withEmpty) {
        List<MetaDataValueDTO> values = jdbcTemplate.query("select field_name, \"value\" from dm_meta_data_value"
                        + " where object_type = ? and object_id = ?" + (withEmpty ? "" : " and \"value\" is not null"),
                new BeanPropertyRowMapper<>(MetaDataValueDTO.class), objectType, objectId);
        MetaDataDTO dto = new MetaDataDTO();
        dto.setId(objectId);
        dto.setValues(values);
        return dto;
    }
}
