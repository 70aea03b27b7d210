package com.garralin.ns.mdc.service;

import com.garralin.ns.mdc.domain.AutoimportRel;

import java.util.List;
import java.util.Map;

/**
 * Auto-import relations and field maps for a schema and table. The map methods may throw checked
 * exceptions.
 */
public interface IAutoImportService {
    List<AutoimportRel> getAutoImportRel(String dmId, String schemaName, String tableName);

    Map<String, String> getFiledMap(String jsonStr,String schemaName , String tableName) throws Exception;

    Map<String, String> getReverseFiledMap(String dmId,String schemaName , String tableName) throws Exception;
}
