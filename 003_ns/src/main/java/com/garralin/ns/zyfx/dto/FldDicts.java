/*
 * Groups a field name and alias with the list of dictionary values for that field.
 */
package com.garralin.ns.zyfx.dto;

import com.garralin.adf.dms.config.entity.DmDictValue;
import lombok.Data;

import java.util.List;

/**
 * @description:字典列
 */
@Data
public class FldDicts {
    private String fldname;
    private String fldAlias;
    private List<DmDictValue> dicts;
}
