// Stand-in for the maker's class SysParamsService.
package com.garralin.adf.dms.config.service;

import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamGroupDTO;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** System parameters: sys_param_group (id, key, name) and sys_param (id, group_id, key, value, desc). */
@Service
public class SysParamsService {

    private static final String SELECT = "select p.id, p.group_id, g.\"key\" as group_key, p.\"key\", p.\"value\", p.\"desc\""
            + " from sys_param p join sys_param_group g on g.id = p.group_id";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public SysParamDTO getDetail(String groupKey, String key) {
        List<SysParamDTO> list = jdbcTemplate.query(SELECT + " where g.\"key\" = ? and p.\"key\" = ?",
                new BeanPropertyRowMapper<>(SysParamDTO.class), groupKey, key);
        return list.isEmpty() ? null : list.get(0);
    }

    public SysParamGroupDTO getGroupDetail(String groupKey) {
        List<SysParamGroupDTO> groups = jdbcTemplate.query("select id, \"key\", name from sys_param_group where \"key\" = ?",
                new BeanPropertyRowMapper<>(SysParamGroupDTO.class), groupKey);
        if (groups.isEmpty()) {
            return null;
        }
        SysParamGroupDTO group = groups.get(0);
        group.setParams(jdbcTemplate.query(SELECT + " where g.id = ?", new BeanPropertyRowMapper<>(SysParamDTO.class), group.getId()));
        return group;
    }

    public Long addParamGroup(SysParamGroupDTO group) {
        Long id = jdbcTemplate.queryForObject("insert into sys_param_group(\"key\", name) values (?, ?) returning id",
                Long.class, group.getKey(), group.getName());
        group.setId(id);
        return id;
    }

    public void addSysParam(SysParamDTO param) {
        Long groupId = param.getGroupId() != null ? param.getGroupId()
                : jdbcTemplate.queryForObject("select id from sys_param_group where \"key\" = ?", Long.class, param.getGroupKey());
        jdbcTemplate.update("insert into sys_param(group_id, \"key\", \"value\", \"desc\") values (?, ?, ?, ?)",
                groupId, param.getKey(), param.getValue(), param.getDesc());
    }

    public void updateSysParam(SysParamDTO param) {
        jdbcTemplate.update("update sys_param set \"value\" = ?, \"desc\" = coalesce(?, \"desc\") where group_id = "
                        + "(select id from sys_param_group where \"key\" = ?) and \"key\" = ?",
                param.getValue(), param.getDesc(), param.getGroupKey(), param.getKey());
    }
}
