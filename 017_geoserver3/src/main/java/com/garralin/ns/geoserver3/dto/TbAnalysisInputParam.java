/*
 * One name/value pair of a custom service parameter, both strings.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 自定义服务类参数
 */
@Data
public class TbAnalysisInputParam {
    private String name;
    private String value;
}
