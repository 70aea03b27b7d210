package com.garralin.ns.indicator.dto;

import lombok.Data;

/**
 * 按项目列表形式的属性配置
 */
@Data
public class XMConfig {

    /**
     * 项目名称字段名
     */
    private String xmmcFieldName;
}
