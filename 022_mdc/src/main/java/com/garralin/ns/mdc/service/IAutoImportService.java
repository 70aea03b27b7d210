package com.garralin.ns.mdc.service;

import com.garralin.ns.mdc.domain.AutoimportRel;

import java.util.List;
import java.util.Map;

/**
 * Auto-import relations and field maps for an import task and version. The map methods may throw checked
 * exceptions.
 */
public interface IAutoImportService {
    List<AutoimportRel> getAutoImportRel(String taskId, String version, String tag);

    Map<String, String> getFiledMap(String tableid,String version , String syscode) throws Exception;

    Map<String, String> getReverseFiledMap(String tableid,String version , String syscode) throws Exception;
}
