// Stand-in for the maker's class FrontSchemeService.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.dto.frontscheme.FrontSchemeDTO;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Front-end schemes: rows of cm_front_scheme (id, key, name, content). */
@Service
public class FrontSchemeService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public FrontSchemeDTO getDetailByKey(String key) {
        List<FrontSchemeDTO> list = jdbcTemplate.query("select id, \"key\", name, content from cm_front_scheme where \"key\" = ?",
                new BeanPropertyRowMapper<>(FrontSchemeDTO.class), key);
        return list.isEmpty() ? null : list.get(0);
    }
}
