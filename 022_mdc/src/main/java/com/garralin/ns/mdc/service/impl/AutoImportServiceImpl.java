/*
 * Reads field-mapping rows for an import table and version through the mapper and turns them into
 * name-to-name maps for one system code. getAutoImportRel returns the rows unchanged. getFiledMap
 * maps fieldname to imFieldname, and getReverseFiledMap maps the other way. Both treat an empty
 * system code as "web" and throw when the lookup returns no rows.
 */
package com.garralin.ns.mdc.service.impl;

import com.garralin.ns.mdc.domain.AutoimportRel;
import com.garralin.ns.mdc.mapper.AutoimportRelMapper;
import com.garralin.ns.mdc.service.IAutoImportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AutoImportServiceImpl implements IAutoImportService {

    @Resource
    AutoimportRelMapper autoimportRelMapper;

    @Override
    public List<AutoimportRel> getAutoImportRel(String taskId, String version, String tag) {
        return autoimportRelMapper.getImportTableFields(taskId, version, tag);
    }

    @Override
    public Map<String, String> getFiledMap(String tableid, String version, String syscode) throws Exception {
        if(StringUtils.isEmpty(syscode)){
            syscode="web";
        }
        // Passes null for the tag, so every row for the table and version is read and then
        // filtered here by system code.
        List<AutoimportRel> fields = autoimportRelMapper.getImportTableFields(tableid, version, null);
        Map<String, String> fieldsMap = new HashMap<>();
        // The exception fires only when no rows come back at all; if rows exist but none has the
        // requested syscode, the result is an empty map.
        if (fields.size() <= 0) {
            throw new Exception("获取配置信息失败");
        }
        for (AutoimportRel value : fields) {
            if (value.getSyscode().equals(syscode)) {
                // When two matching rows share a fieldname, the later row overwrites the earlier
                // one in the map.
                fieldsMap.put(value.getFieldname(), value.getImFieldname());
            }
        }
        return fieldsMap;
    }

    @Override
    public Map<String, String> getReverseFiledMap(String tableid, String version, String syscode) throws Exception {
        List<AutoimportRel> fields = autoimportRelMapper.getImportTableFields(tableid, version, null);
        if(StringUtils.isEmpty(syscode)){
            syscode="web";
        }
        Map<String, String> fieldsMap = new HashMap<>();
        if (fields.size() <= 0) {
            throw new Exception("获取配置信息失败");
        }
        for (AutoimportRel value : fields) {
            if (value.getSyscode().equals(syscode)) {
                // Keys are import names here, so two fields mapped to one import name keep only
                // the last one read.
                fieldsMap.put(value.getImFieldname(), value.getFieldname());
            }
        }
        return fieldsMap;
    }
}
