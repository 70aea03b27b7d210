/*
 * One update-job field rule: a name and a type string.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 更新作业字段规则
 */
@Data
public class TbAnalysisUpdateField {
    private String name;
    private String gdbFieldType;
}
